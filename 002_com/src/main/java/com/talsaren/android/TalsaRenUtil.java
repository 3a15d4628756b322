/*
 * Static helpers for device ids, URL query strings and debug logging.
 */
package com.talsaren.android;

import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.net.URLEncoder;

public class TalsaRenUtil {

	/**
	 * A failure, such as a missing permission or no telephony service, gives an empty string, and
	 * so does a null id.
	 */
	public static String getLocalDeviceId(Context ctx) {
		try {
			String id = ((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
			return id == null ? "" : id;
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * A null from the settings provider becomes an empty string.
	 */
	public static String getLocalAndroidId(Context ctx) {
		String id = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}

	// key=value&key=value, values URL-encoded
	public static String encodeUrl(Bundle parameters) {
		StringBuilder sb = new StringBuilder();
		// Keys are joined in the Bundle's key order, which is not fixed, and a null value is
		// written as empty. An encoding failure stops the loop and returns the string built so
		// far.
		try {
			for (String key : parameters.keySet()) {
				String value = parameters.getString(key);
				if (sb.length() > 0) sb.append('&');
				sb.append(URLEncoder.encode(key, "UTF-8")).append('=').append(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
			}
		} catch (Exception e) {
			Log.e("TalsaRenUtil", e.toString());
		}
		return sb.toString();
	}

	public static void logd(String tag, String msg) {
		Log.d(tag, msg);
	}
}
