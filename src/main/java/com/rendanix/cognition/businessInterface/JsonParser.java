/*
 * Defines the contract for turning a response string into an object, with the originating request
 * passed along for use during parsing.
 */
package com.rendanix.cognition.businessInterface;

import com.rendanix.cognition.https.BaseRequest;

public interface JsonParser {
    public Object parserJson(String jsonString, BaseRequest request);

}
