/*
 * Defines the callback pair through which a request reports its outcome, both sides receiving the
 * same BaseResult type.
 */
package com.rendanix.cognition.businessInterface;

import com.rendanix.cognition.https.BaseResult;

public interface ResultCallback {
    public void onSuccess(BaseResult result);
    public void onError(BaseResult result);
}
