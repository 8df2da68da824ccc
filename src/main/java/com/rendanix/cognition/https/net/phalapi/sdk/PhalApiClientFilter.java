/*
 * Hook that is given a service name and its mutable parameter map.
 */
package com.rendanix.cognition.https.net.phalapi.sdk;

import java.util.Map;

public interface PhalApiClientFilter {
	void filter(String service, Map<String, String> params);
}
