/*
 * Looks up layout, id and drawable resource ids by name in the app's own package. An unknown name
 * gives 0, which is what getIdentifier returns when nothing matches.
 */
package com.talsaren.android.utils;

import android.content.Context;

/**
 * 按名字取资源id
 */
public class TalsaRenRhelper {
	public static int getLayoutResIDByName(Context ctx, String name) {
		return ctx.getResources().getIdentifier(name, "layout", ctx.getPackageName());
	}

	public static int getIdResIDByName(Context ctx, String name) {
		return ctx.getResources().getIdentifier(name, "id", ctx.getPackageName());
	}

	public static int getDrawableResIDByName(Context ctx, String name) {
		return ctx.getResources().getIdentifier(name, "drawable", ctx.getPackageName());
	}
}
