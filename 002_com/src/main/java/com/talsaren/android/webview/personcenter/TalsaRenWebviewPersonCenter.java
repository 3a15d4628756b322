/*
 * Full-screen dialog holding the user-centre page, with JavaScript on, loaded with the logged-in
 * user id and the device id as query parameters. The page calls doRefreshImage through the
 * _script_2_java_ bridge. The three values go into static fields, and message 12 tells the shared
 * handler to read them. mWebView is static and is replaced each time onCreate runs.
 */
package com.talsaren.android.webview.personcenter;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talsaren.android.TalsaRen;
import com.talsaren.android.TalsaRenUtil;

/**
 * 个人中心webview；页面换头像后经 handler 12 调用页面的 funcJs(imageLink, Image_name)
 */
public class TalsaRenWebviewPersonCenter extends Dialog {

	public static WebView mWebView;
	public static String funcJs;
	public static String imageLink;
	public static String Image_name;

	public TalsaRenWebviewPersonCenter(Activity context) {
		super(context, android.R.style.Theme_Material_Wallpaper_NoTitleBar);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mWebView = new WebView(getContext());
		// A plain WebViewClient keeps link navigation inside this WebView instead of passing it to
		// a browser.
		mWebView.setWebViewClient(new WebViewClient());
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.addJavascriptInterface(new JavaScriptInterface(), "_script_2_java_");
		Bundle parameters = new Bundle();
		parameters.putString("user_id", TalsaRen.LOGIN_AUTH_USERID);
		parameters.putString("safe_code", TalsaRenUtil.getLocalDeviceId(getContext()));
		mWebView.loadUrl("https://user.gamesdk.example/user/center?" + TalsaRenUtil.encodeUrl(parameters));
		setContentView(mWebView);
	}

	final class JavaScriptInterface {
		@JavascriptInterface
		public void doRefreshImage(String func, String link, String name) {
			funcJs = func;
			imageLink = link;
			Image_name = name;
			TalsaRen.TalsaRenHandler.sendEmptyMessage(12);
		}
	}
}
