/*
 * Password login. TalsaRenLemonlogin builds a dialog with account and password fields, and its
 * button calls login, which asks the sign-in server and parses the JSON answer. On success it sets
 * the logged-in user id, saves the account with the entered name as both user name and nick name,
 * and notifies the listener. The dialog closes only on success, so after a failed try it stays
 * open for another attempt.
 */
package com.quavoto.authorization;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.talsaren.android.TalsaRen;
import com.talsaren.android.stub.TalsaRenSignInServer;
import com.talsaren.android.utils.TalsaRenExceptionUtil;
import com.talsaren.android.utils.TalsaRenLogUtil;

import org.json.JSONObject;

/**
 * 账号密码登录
 */
public class TalsaRenLemonLogin {

	private static final String TAG = "TalsaRenLemonLogin";

	public static void TalsaRenLemonlogin(final Context ctx, final TalsaRen.ILemonLoginCenterListener listener) {
		final Dialog dialog = new Dialog(ctx);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout layout = new LinearLayout(ctx);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(32, 32, 32, 32);
		final EditText account = new EditText(ctx);
		account.setHint("Account");
		final EditText pwd = new EditText(ctx);
		pwd.setHint("Password");
		pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		Button login = new Button(ctx);
		login.setText("Login");
		login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The account name is trimmed but the password is not, so spaces in a password are
				// kept.
				String name = account.getText().toString().trim();
				String password = pwd.getText().toString();
				if (name.length() == 0 || password.length() == 0) {
					Toast.makeText(ctx, "Please enter account and password", Toast.LENGTH_SHORT).show();
					return;
				}
				if (login(ctx, name, password, listener)) {
					dialog.dismiss();
				}
			}
		});
		layout.addView(account);
		layout.addView(pwd);
		layout.addView(login);
		dialog.setContentView(layout);
		dialog.show();
	}

	/**
	 * 向登录服务器校验；成功则保存账号并回调 onComplete("lemon", 0, message, 服务器应答)，失败提示服务器的消息
	 */
	public static boolean login(Context ctx, String name, String password, TalsaRen.ILemonLoginCenterListener listener) {
		// Messages 3 and 4 on the shared handler come before and after the server call, which runs
		// on the caller's thread; from the dialog, that is the click handler.
		TalsaRen.TalsaRenHandler.sendEmptyMessage(3);
		String answer = TalsaRenSignInServer.login(name, password);
		TalsaRen.TalsaRenHandler.sendEmptyMessage(4);
		TalsaRenLogUtil.i(TAG, "login answer: " + answer);
		try {
			JSONObject json = new JSONObject(answer);
			// An answer that is not JSON, or one missing code, user_id or message, throws here.
			// The exception is logged and the method returns false, the same as a rejected login.
			if (json.getInt("code") == 0) {
				TalsaRen.LOGIN_AUTH_USERID = json.getString("user_id");
				Datastorage((Activity) ctx, "lemon", TalsaRen.LOGIN_AUTH_USERID, name, name, password);
				listener.onComplete("lemon", 0, json.getString("message"), answer);
				return true;
			}
			// Only a non-zero code reaches this toast, which shows the server's own message.
			Toast.makeText(ctx, json.getString("message"), Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			TalsaRenExceptionUtil.handle(e);
		}
		return false;
	}

	// 保存账号到登录中心列表
	public static void Datastorage(Activity act, String dbtype, String userid, String username, String usernames, String userpwd) {
		TalsaRen.db.saveAccount(userid, username, usernames, userpwd, dbtype);
	}
}
