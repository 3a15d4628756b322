/*
 * Holds the state the rest of the SDK reads through static fields: the handler every dialog posts
 * to, the database, the login listener and user id, and the language code. init must run before
 * anything uses them. TalsaRenHandler is not assigned in this class, so the sends in init depend
 * on it being set by the time they run. lemonNotice and googleInAppPurchasev3 later use the
 * language and the handler.
 */
package com.talsaren.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.WebView;
import android.widget.Toast;

import com.talsaren.android.stub.GooglePlayBilling;
import com.talsaren.android.utils.TalsaRenDB;
import com.talsaren.android.utils.TalsaRenHandlerManage;
import com.talsaren.android.utils.TalsaRenLogUtil;

import java.util.Locale;

/**
 * 账号SDK入口：init 填好静态量、打开数据库、建立 handler 并启动广告统计
 */
public class TalsaRen {

	private static final String TAG = "TalsaRen";

	public static Handler TalsaRenHandler;
	public static ProgressDialog mSpinner;
	public static Activity LM_ctx;
	public static String GAME_LANG;
	public static String LOGIN_AUTH_USERID;
	public static String NOTICE_LANAGE_9 = "Leave the mobile binding?";
	public static String NOTICE_LANAGE_10 = "Yes";
	public static String NOTICE_LANAGE_11 = "No";
	public static ILemonLoginCenterListener iLemonLoginCenterListener;
	public static TalsaRenDB db;

	public interface ILemonLoginCenterListener {
		void onComplete(String type, int code, String message, String data);
	}

	/**
	 * GAME_LANG: "zh-cn"/"zh-tw" for Chinese, else the language ("vi", "th", "en" ...).
	 */
	public static void init(Activity activity, ILemonLoginCenterListener listener) {
		LM_ctx = activity;
		iLemonLoginCenterListener = listener;
		Locale loc = Locale.getDefault();
		// For Chinese the country is appended in lower case, so zh with TW gives "zh-tw", and a
		// Chinese locale with no country gives "zh-". Other languages, such as "fr", are used
		// alone.
		GAME_LANG = "zh".equals(loc.getLanguage()) ? "zh-" + loc.getCountry().toLowerCase(Locale.ROOT) : loc.getLanguage();
		mSpinner = new ProgressDialog(activity);
		mSpinner.setMessage("Loading...");
		db = new TalsaRenDB(activity);
		TalsaRenHandlerManage.TalsaRen_HandlerManage(activity);
		// 启动广告统计：appsFlyer, chartboost, inmobi
		TalsaRenHandler.sendEmptyMessage(101);
		TalsaRenHandler.sendEmptyMessage(102);
		TalsaRenHandler.sendEmptyMessage(104);
		TalsaRenLogUtil.i(TAG, "init lang=" + GAME_LANG);
	}

	// 公告
	public static void lemonNotice(Context ctx) {
		WebView web = new WebView(ctx);
		Bundle parameters = new Bundle();
		// The language is sent as the lang query parameter, URL-encoded by encodeUrl.
		parameters.putString("lang", GAME_LANG);
		web.loadUrl("http://notice.gamesdk.example/notice?" + TalsaRenUtil.encodeUrl(parameters));
		new AlertDialog.Builder(ctx).setView(web).setPositiveButton("OK", null).create().show();
	}

	public static void googleInAppPurchasev3(Activity act, String productId, String serverId, String payExt) {
		// The purchase runs between handler messages 3 and 4 on the caller's thread, and only its
		// boolean result is shown. The server id and extra data are only logged.
		TalsaRenHandler.sendEmptyMessage(3);
		boolean paid = GooglePlayBilling.purchase(productId);
		TalsaRenHandler.sendEmptyMessage(4);
		TalsaRenLogUtil.i(TAG, "google purchase " + productId + " sid=" + serverId + " ext=" + payExt + " paid=" + paid);
		Toast.makeText(act, paid ? "Purchase complete" : "Purchase failed", Toast.LENGTH_SHORT).show();
	}
}
