/*
 * Holds the common fields of a server reply. isSuccess reads only code, treating 0 as success, and
 * ignores the success field.
 */
package com.rendanix.cognition.https;

public class BaseResponse {
    public boolean success;
    public int code;
    public String msg;

    public boolean isSuccess() {
        return code == 0;
    }
}
