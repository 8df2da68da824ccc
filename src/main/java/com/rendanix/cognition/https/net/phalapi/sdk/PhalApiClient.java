/*
 * Collects a host, a service path, form parameters and a reply parser through chained setters that
 * each return the same instance. Then request() posts the parameters once and gives the reply body
 * to the parser. The parser is always called, and it receives null whenever the post fails in any
 * way, so every parser must accept null.
 */
package com.rendanix.cognition.https.net.phalapi.sdk;

import com.rendanix.cognition.https.HttpGetConstast;
import com.rendanix.cognition.https.NetUtils;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Sends one service call as a form POST to host + service and hands the reply text to the parser.
 * Values go out as given: callers encode the ones that need it.
 */
public class PhalApiClient {
	private String host = "";
	private String service = "";
	/**
	 * Keeps insertion order, so parameters go out in the order they were first added; putting a
	 * name again keeps its place and replaces its value.
	 */
	private final Map<String, Object> params = new LinkedHashMap<String, Object>();
	private PhalApiClientParser parser = new PhalApiClientParserJson();

	public static PhalApiClient create() {
		return new PhalApiClient();
	}

	public PhalApiClient withHost(String host) {
		this.host = host;
		return this;
	}

	public PhalApiClient withService(String service) {
		this.service = service;
		return this;
	}

	public PhalApiClient withParams(String name, String value) {
		// A null value removes the name rather than sending it.
		if (value == null) {
			params.remove(name);
		} else {
			params.put(name, value);
		}
		return this;
	}

	public PhalApiClient withParser(PhalApiClientParser parser) {
		this.parser = parser;
		return this;
	}

	public PhalApiClientResponse request() {
		return parser.parse(post());
	}

	private String post() {
		HttpURLConnection connection = null;
		try {
			// Host and service are joined with nothing between them, so one of the two must carry
			// the slash.
			connection = (HttpURLConnection) new URL(host + service).openConnection();
			connection.setConnectTimeout(HttpGetConstast.CONNECT_TIMEOUT);
			connection.setReadTimeout(HttpGetConstast.SOCKET_TIMEOUT);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = connection.getOutputStream();
			StringBuilder body = new StringBuilder();
			for (Map.Entry<String, Object> param : params.entrySet()) {
				// Puts a separator only between pairs: a=1 followed by b=2 gives a=1&b=2, and an
				// empty map sends an empty body.
				body.append(body.length() == 0 ? "" : "&").append(param.getKey()).append('=').append(param.getValue());
			}
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			// Any status but 200, including the other 2xx codes, ends in null.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			return NetUtils.convertToString(connection.getInputStream(), "UTF-8");
		} catch (Exception e) {
			return null;
		} finally {
			// Stays null when the URL or openConnection threw, so there is nothing to disconnect.
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
