package com.rendanix.cognition.https.net.phalapi.sdk;

import org.json.JSONObject;

public class PhalApiClientParserJson implements PhalApiClientParser {

	@Override
	public PhalApiClientResponse parse(String json) {
		// A null body is treated as no reply and reported as 408.
		if (json == null) {
			return new PhalApiClientResponse(408, "", "Request Timeout");
		}
		try {
			JSONObject jo = new JSONObject(json);
			// Needs "ret" as an int, plus "data" and "msg". A missing key or non-JSON text gives
			// 500 with the exception message.
			return new PhalApiClientResponse(jo.getInt("ret"), jo.getString("data"), jo.getString("msg"));
		} catch (Exception ex) {
			return new PhalApiClientResponse(500, "", "Internal Server Error Or " + ex.getMessage());
		}
	}
}
