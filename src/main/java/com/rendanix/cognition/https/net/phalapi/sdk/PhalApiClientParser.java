/*
 * Turns a raw response string into a PhalApiClientResponse.
 */
package com.rendanix.cognition.https.net.phalapi.sdk;

public interface PhalApiClientParser {
	public PhalApiClientResponse parse(String data);
}
