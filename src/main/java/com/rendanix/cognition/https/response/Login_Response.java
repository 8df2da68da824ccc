/*
 * Declares a BaseResponse subtype that adds no fields or methods of its own.
 */
package com.rendanix.cognition.https.response;

import com.rendanix.cognition.https.BaseResponse;

public class Login_Response extends BaseResponse {
}
