/*
 * Holds the server base address and the login and register paths joined to it, plus the socket and
 * connect timeouts. BASE_URL and both timeouts, each 150000, are not final, so they can be changed
 * at runtime.
 */
package com.rendanix.cognition.https;

public class HttpGetConstast {
    public static String BASE_URL = "http://www.service.example";

    public static final String LOGIN = "/api.php/Users/login";
    public static final String REGISTER = "/api.php/Users/register";
    public static   int SOCKET_TIMEOUT = 150000;
    public static int CONNECT_TIMEOUT = 150000;
}
