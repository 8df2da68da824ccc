/*
 * Carries one parsed reply as three final public fields, set only by the constructor and read
 * directly by callers.
 */
package com.rendanix.cognition.https.net.phalapi.sdk;

/**
 * One reply of the backend: its code (0 for success), its data as text and its message.
 */
public class PhalApiClientResponse {
	public final int ret;
	public final String data;
	public final String msg;

	public PhalApiClientResponse(int ret, String data, String msg) {
		this.ret = ret;
		this.data = data;
		this.msg = msg;
	}
}
