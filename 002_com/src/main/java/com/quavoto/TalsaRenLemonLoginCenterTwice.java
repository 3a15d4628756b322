/*
 * Builds the saved-account dialog in code. It has a line showing the first account's nick name,
 * which opens a drop-down list in a popup, and a Login button that logs in with list entry 0. The
 * list adapter reports picks and deletions through a main-looper handler, using message 1 or 2
 * with the row index in its data bundle. The dialog and popup live in static fields so close can
 * pass them to the shared TalsaRen handler.
 */
package com.quavoto;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quavoto.authorization.TalsaRenLemonLogin;
import com.quavoto.dao.TalsaRenPerson;
import com.talsaren.android.TalsaRen;

import java.util.ArrayList;

/**
 * 已保存账号的选择框：账号栏点开下拉列表，选中(1)即登录，删除(2)即从数据库移除
 */
public class TalsaRenLemonLoginCenterTwice {

	public static Dialog dialog;
	public static PopupWindow selectPopupWindow;

	public static void lemonLoginCenterTwice(final Context ctx, final ArrayList<TalsaRenPerson> list) {
		// Adds one extra "Other account" row with empty fields and type "other". This changes the
		// caller's list, so it always holds exactly one more row than there are saved accounts.
		list.add(new TalsaRenPerson("", "", "Other account", "", "other"));
		dialog = new Dialog(ctx);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout layout = new LinearLayout(ctx);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(32, 32, 32, 32);
		final TextView account = new TextView(ctx);
		// Entry 0 is the most recent saved account, because selectAccounts orders by login time,
		// newest first. The caller only gets here with a non-empty list.
		account.setText(list.get(0).getNick_name());
		account.setTextSize(18);
		account.setPadding(16, 16, 16, 16);
		Button login = new Button(ctx);
		login.setText("Login");
		final ListView listView = new ListView(ctx);
		// Runs on the main looper, so the list view and the account text can be changed directly
		// while handling adapter messages.
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					close();
					login(ctx, list.get(msg.getData().getInt("selIndex")));
				} else if (msg.what == 2) {
					// Removes the row from the in-memory list first and then deletes the same
					// userid from the database, keeping the two in step.
					TalsaRenPerson person = list.remove(msg.getData().getInt("delIndex"));
					TalsaRen.db.deleteAccount(person.getUserid());
					// A size of 1 means only the added "Other account" row remains, so no saved
					// account is left and the password dialog takes over.
					if (list.size() == 1) {
						close();
						TalsaRenLemonLogin.TalsaRenLemonlogin(ctx, TalsaRenLemonLoginCenter.ilemonLoginCenterListener);
					} else {
						((TalsaRenLemonOptionsAdapter) listView.getAdapter()).notifyDataSetChanged();
						// Row 0 may be different after the delete, so the nick name shown is
						// refreshed.
						account.setText(list.get(0).getNick_name());
					}
				}
			}
		};
		listView.setAdapter(new TalsaRenLemonOptionsAdapter(ctx, handler, list));
		selectPopupWindow = new PopupWindow(listView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		selectPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		account.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sizes the popup to the account line's width before showing it beneath that line.
				selectPopupWindow.setWidth(account.getWidth());
				selectPopupWindow.showAsDropDown(account);
			}
		});
		login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
				login(ctx, list.get(0));
			}
		});
		layout.addView(account);
		layout.addView(login);
		dialog.setContentView(layout);
		dialog.show();
	}

	// 经 handler 1/2 关闭下拉框与对话框
	private static void close() {
		TalsaRen.TalsaRenHandler.sendMessage(TalsaRen.TalsaRenHandler.obtainMessage(1, selectPopupWindow));
		TalsaRen.TalsaRenHandler.sendMessage(TalsaRen.TalsaRenHandler.obtainMessage(2, dialog));
	}

	// 保存的密码不再有效时改用登录框
	private static void login(Context ctx, TalsaRenPerson person) {
		// login returns false when the server rejects the account or its answer cannot be read.
		if (!TalsaRenLemonLogin.login(ctx, person.getUser_name(), person.getUser_pwd(),
				TalsaRenLemonLoginCenter.ilemonLoginCenterListener)) {
			TalsaRenLemonLogin.TalsaRenLemonlogin(ctx, TalsaRenLemonLoginCenter.ilemonLoginCenterListener);
		}
	}
}
