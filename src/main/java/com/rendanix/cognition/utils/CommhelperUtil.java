/*
 * Passes the connectivity check straight through to NetUtils and returns its answer unchanged.
 */
package com.rendanix.cognition.utils;

import android.content.Context;

import com.rendanix.cognition.https.NetUtils;

public class CommhelperUtil {

	public static boolean isNetworkAvailable(Context context) {
		return NetUtils.isNetworkAvailable(context);
	}
}
