/*
 * Asks for an activation code and sends it, with the device id, to the licence server. The result
 * is reported by posting exactly one message to the shared handler: 8 carrying the context when
 * the answer's code is 0, or the rejection or empty-input message otherwise. showAlert and
 * showAlertHaveNoRegCode build the alerts the handler shows, and both reopen the input dialog.
 */
package com.quavoto.regcode;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Message;
import android.widget.EditText;

import com.talsaren.android.TalsaRen;
import com.talsaren.android.TalsaRenUtil;
import com.talsaren.android.stub.TalsaRenLicenceServer;
import com.talsaren.android.utils.TalsaRenLogUtil;

import org.json.JSONObject;

/**
 * 激活码：输入后交给激活码服务器校验，结果经 handler 14（被拒）/17（未输入）弹出
 */
public class TalsaRenCheckRegCode {

	private static final String TAG = "TalsaRenCheckRegCode";
	/**
	 * Set by each TalsaRenCheckRegCode call. checkRegCode and the retry buttons read it, so that
	 * method must run first.
	 */
	public static Context ctx;

	public static void TalsaRenCheckRegCode(Context context) {
		ctx = context;
		final EditText input = new EditText(context);
		input.setHint("Activation code");
		new AlertDialog.Builder(context).setTitle("Activation code").setView(input)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						checkRegCode(input.getText().toString().trim());
					}
				}).create().show();
	}

	// 通过则打开登录中心(8)
	static void checkRegCode(String regCode) {
		Message msg = new Message();
		// An empty code skips the server and goes straight to message 17.
		if (regCode.length() == 0) {
			msg.what = 17;
		} else {
			TalsaRen.TalsaRenHandler.sendEmptyMessage(3);
			String answer = TalsaRenLicenceServer.check(regCode, TalsaRenUtil.getLocalDeviceId(ctx));
			TalsaRen.TalsaRenHandler.sendEmptyMessage(4);
			TalsaRenLogUtil.i(TAG, "licence answer: " + answer);
			JSONObject json;
			// An answer that is not JSON becomes an empty object. optInt then returns -1, so the
			// rejection branch runs with the default message.
			try {
				json = new JSONObject(answer);
			} catch (Exception e) {
				json = new JSONObject();
			}
			if (json.optInt("code", -1) == 0) {
				msg.what = 8;
				msg.obj = ctx;
			} else {
				msg.what = 14;
				msg.obj = json.optString("message", "Activation code check failed");
			}
		}
		TalsaRen.TalsaRenHandler.sendMessage(msg);
	}

	public static AlertDialog showAlert(Context context, String message) {
		return new AlertDialog.Builder(context).setMessage(message)
				.setPositiveButton("Retry", reEnter()).create();
	}

	public static AlertDialog showAlertHaveNoRegCode(Context context) {
		return new AlertDialog.Builder(context).setMessage("Please enter your activation code.")
				.setPositiveButton("OK", reEnter()).create();
	}

	/**
	 * The retry reopens the input on the context saved in ctx, not on the context the alert was
	 * built with.
	 */
	private static DialogInterface.OnClickListener reEnter() {
		return new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				TalsaRenCheckRegCode(ctx);
			}
		};
	}
}
