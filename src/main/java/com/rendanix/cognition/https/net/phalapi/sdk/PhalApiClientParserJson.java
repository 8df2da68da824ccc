/*
 * Reads the ret, data and msg fields of a JSON reply into a PhalApiClientResponse.
 */
package com.rendanix.cognition.https.net.phalapi.sdk;

import java.net.HttpURLConnection;

import org.json.JSONObject;

public class PhalApiClientParserJson implements PhalApiClientParser {

	@Override
	public PhalApiClientResponse parse(String json) {
		// A null body is taken as a timeout.
		if (json == null) {
			return new PhalApiClientResponse(HttpURLConnection.HTTP_CLIENT_TIMEOUT, "", "Request Timeout");
		}
		try {
			JSONObject jo = new JSONObject(json);
			return new PhalApiClientResponse(jo.getInt("ret"), jo.getString("data"), jo.getString("msg"));
		} catch (Exception ex) {
			// Any parse failure or missing field gives HTTP 500 with the exception message.
			return new PhalApiClientResponse(HttpURLConnection.HTTP_INTERNAL_ERROR, "", "Internal Server Error Or " + ex.getMessage());
		}
	}
}
