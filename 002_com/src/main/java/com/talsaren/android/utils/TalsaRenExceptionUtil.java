/*
 * Logs a handled exception, with its stack trace, at error level under the tag "TalsaRen".
 */
package com.talsaren.android.utils;

import android.util.Log;

public class TalsaRenExceptionUtil {
	public static void handle(Exception e) {
		Log.e("TalsaRen", "exception", e);
	}
}
