/*
 * Describes one HTTP request as public fields. By default it is a POST encoded as utf-8; the URL,
 * parameters and result class are filled in by the caller.
 */
package com.rendanix.cognition.https;

public class BaseRequest {
    public final static int REQUEST_TYPE_GET = 0;
    public final static int REQUEST_TYPE_POST = 1;
    public final static int REQUEST_TYPE_UNIQUE = 2;
    public int requestType = REQUEST_TYPE_POST;
    public String url;
    public Object paramsObject;
    public String encode = "utf-8";
    public Class<?> classResult;
}
