/*
 * Removes one key from the app's private "talsaren" shared preferences, writing the change
 * synchronously with commit.
 */
package com.quavoto.util;

import android.content.Context;

public class PreferencesUtils {
	public static final String PREFERENCE_NAME = "talsaren";

	public static void deleteDataForKey(Context context, String key) {
		context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit().remove(key).commit();
	}
}
