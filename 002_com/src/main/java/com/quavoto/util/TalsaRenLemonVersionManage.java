/*
 * Reads this app's version name and shows an OK alert when isNewer finds latestVersion higher. Any
 * failure, such as a missing package or a version part that is not a number, is logged and no
 * alert is shown.
 */
package com.quavoto.util;

import android.app.AlertDialog;
import android.content.Context;

import com.talsaren.android.utils.TalsaRenExceptionUtil;

/**
 * 有比本应用更新的版本时提示
 */
public class TalsaRenLemonVersionManage {

	public static void talsaRenVersionManage(Context context, String latestVersion) {
		try {
			String current = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			if (isNewer(latestVersion, current)) {
				new AlertDialog.Builder(context)
						.setMessage("A new version " + latestVersion + " is available (this is " + current + ").")
						.setPositiveButton("OK", null).create().show();
			}
		} catch (Exception e) {
			TalsaRenExceptionUtil.handle(e);
		}
	}

	// "1.10" > "1.9": compared part by part as numbers
	static boolean isNewer(String latest, String current) {
		// Missing parts count as 0, so "1.2" equals "1.2.0" and equal versions return false. The
		// first part that differs decides: "2.0.1" against "2.0" compares 1 with 0 at the third
		// part and returns true. A part such as "2-beta" makes parseInt throw.
		String[] a = latest.split("\\."), b = current.split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			int x = i < a.length ? Integer.parseInt(a[i].trim()) : 0;
			int y = i < b.length ? Integer.parseInt(b[i].trim()) : 0;
			if (x != y) return x > y;
		}
		return false;
	}
}
