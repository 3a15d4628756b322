/*
 * Forwards to Log.i with the given tag; the info logs in these files go through here.
 */
package com.talsaren.android.utils;

import android.util.Log;

public class TalsaRenLogUtil {
	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}
}
