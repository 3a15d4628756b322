/*
 * Shows a Confirm/Cancel alert naming the account and the mobile number. Only Confirm acts: it
 * sets the logged-in user id, saves the account through Datastorage, and passes type, code,
 * message and data unchanged to the listener. Cancel only closes the alert, so nothing is saved
 * and the listener is not called.
 */
package com.quavoto.authorization;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.talsaren.android.TalsaRen;

/**
 * 二次确认：确认该手机号的登录后保存账号并回调
 */
public class LemonGametwoConfirm {

	public static void lemonGametwoConfirm(final Activity ctx, final String dbtype, final String type,
			final String userid, final String username, final String usernames, final String userpwd,
			final int code, final String message, final String data, String mobile,
			final TalsaRen.ILemonLoginCenterListener listener) {
		new AlertDialog.Builder(ctx).setTitle("Login confirm")
				.setMessage("Confirm the login of " + usernames + " for mobile " + mobile + "?")
				.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						TalsaRen.LOGIN_AUTH_USERID = userid;
						TalsaRenLemonLogin.Datastorage(ctx, dbtype, userid, username, usernames, userpwd);
						listener.onComplete(type, code, message, data);
					}
				})
				.setNegativeButton("Cancel", null).create().show();
	}
}
