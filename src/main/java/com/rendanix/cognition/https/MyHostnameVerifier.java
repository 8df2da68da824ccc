/*
 * Provides a package-private hostname verifier that hands each check to the default verifier of
 * HttpsURLConnection. It accepts and rejects exactly the hosts the default would, and it can be
 * set on a connection wherever a verifier object is required.
 */
package com.rendanix.cognition.https;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

class MyHostnameVerifier implements HostnameVerifier {
    @Override
    public boolean verify(String s, SSLSession sslSession) {
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(s, sslSession);
    }
}
