/*
 * Logs a message built by String.format at debug level under the tag studiog.
 */
package com.solrovia.studiog.utils;

import android.util.Log;

public class MyLog {

	public static final String TAG = "studiog";

	public static void d(String format, Object... args) {
		Log.d(TAG, String.format(format, args));
	}
}
