/*
 * Stores the listener in a static field so the saved-account chooser can reuse it later. It then
 * opens the password dialog when the database holds no accounts, and otherwise opens the chooser
 * with the saved list.
 */
package com.quavoto;

import android.content.Context;

import com.quavoto.authorization.TalsaRenLemonLogin;
import com.quavoto.dao.TalsaRenPerson;
import com.talsaren.android.TalsaRen;

import java.util.ArrayList;

/**
 * 登录中心：有保存的账号则列出，否则打开登录框
 */
public class TalsaRenLemonLoginCenter {

	public static TalsaRen.ILemonLoginCenterListener ilemonLoginCenterListener;

	public static void lemonLoginCenter(Context ctx, TalsaRen.ILemonLoginCenterListener listener) {
		ilemonLoginCenterListener = listener;
		ArrayList<TalsaRenPerson> list = TalsaRen.db.selectAccounts();
		if (list.isEmpty()) {
			TalsaRenLemonLogin.TalsaRenLemonlogin(ctx, listener);
		} else {
			TalsaRenLemonLoginCenterTwice.lemonLoginCenterTwice(ctx, list);
		}
	}
}
