/*
 * Marks the given user id as the logged-in one, then opens the mobile-binding dialog and hands it
 * every login result value together with the listener.
 */
package com.quavoto.authorization;

import android.app.Activity;

import com.talsaren.android.TalsaRen;
import com.talsaren.android.webview.purchase.TalsaRenMobileBind;

public class TalsaRenLemonBtn {

	// 手机绑定页
	public static class TalsaRenLemonBtnMobileBind {
		public static void TalsaRenLemonbtnMobileBind(Activity ctx, String dbtype, String type, String userid,
				String username, String usernames, String userpwd, int code, String message, String data,
				TalsaRen.ILemonLoginCenterListener listener) {
			TalsaRen.LOGIN_AUTH_USERID = userid;
			new TalsaRenMobileBind(ctx, dbtype, type, userid, username, usernames, userpwd, code, message, data,
					listener).show();
		}
	}
}
