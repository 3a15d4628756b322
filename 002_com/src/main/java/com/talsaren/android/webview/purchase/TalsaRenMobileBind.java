/*
 * Shows a full-screen dialog holding a WebView that loads the mobile-binding page for the current
 * user and waits for that page to call back through a JavaScript bridge. The login result given to
 * the constructor is held unchanged; each exit that completes (doNextstep, doClose, doFinish, or
 * confirming on back) saves the login data through TalsaRenLemonLogin.Datastorage and reports that
 * same result to the listener. A load error instead reports code -1 with "Network error.". The
 * dialog manages its own spinner and also sends what = 4 to TalsaRen.TalsaRenHandler to hide the
 * shared SDK spinner.
 */
package com.talsaren.android.webview.purchase;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.talsaren.android.TalsaRen;
import com.talsaren.android.TalsaRenUtil;
import com.talsaren.android.utils.TalsaRenLogUtil;
import com.quavoto.authorization.TalsaRenLemonLogin;

/**
 * 手机绑定webview
 */
public class TalsaRenMobileBind extends Dialog {

    private static final String TAG = "LemonGamefbHttpObject";
    // The bind page's origin: only its pages load here and reach the JS bridge.
    private static final String BIND_SITE = "https://bind.gamesdk.example/";
    /**
     * Shared match-parent layout used for the WebView.
     */
    static final FrameLayout.LayoutParams FILL =
            new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
 
    
    private static String nick_name;
    private Activity activity;
	private ProgressDialog mSpinner;
    private FrameLayout mContent;
    private WebView mWebView;
    private TalsaRen.ILemonLoginCenterListener loginCenterListener;

    
    /**
     * Login result captured at construction and replayed unchanged to loginCenterListener and
     * Datastorage on whichever exit path runs.
     */
    final String dbtype,type, userid, username, usernames, userpwd,message,data;
    final int code;
    

    public TalsaRenMobileBind(Activity context,String dbtype, String type,String userid,
    		String username, String usernames, String userpwd,
    		 int code, String message, String data,
    		 TalsaRen.ILemonLoginCenterListener loginCenterListener) {
        // Theme_Material_Wallpaper_NoTitleBar gives a full-screen, title-less window for the page.
        super(context, android.R.style.Theme_Material_Wallpaper_NoTitleBar);
        
        activity= context;
        
        this.dbtype = dbtype;
        this.type = type;
        this.userid =userid;
        this.username = username;
        this.usernames = usernames;
        this.userpwd = userpwd;
        this.code = code;
        this.message =message;
        this.data =data;
        
        this.loginCenterListener=loginCenterListener;
        
    }

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The spinner is created here, before setUpWebView starts loading, so onPageStarted
        // normally finds it non-null.
        mSpinner = new ProgressDialog(getContext());
        mSpinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mSpinner.setMessage("Loading...");
        // Window features must be requested before content is added, so this comes before
        // addContentView below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mContent = new FrameLayout(getContext());
        setUpWebView();
        TalsaRenUtil.logd(TAG, "LayoutParams.FILL_PARENT = -1");

        addContentView(mContent, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void setUpWebView() {
    	
    	Context myApp =getContext();
        LinearLayout webViewContainer = new LinearLayout(myApp);
        mWebView = new WebView(myApp);
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setWebViewClient(new TYWebViewClient());
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setLayoutParams(FILL);
        // The WebView stays invisible until onPageFinished makes it visible, so the user sees the
        // spinner rather than a blank view while loading.
        mWebView.setVisibility(View.INVISIBLE);
        mWebView.getSettings().setSavePassword(false);
        mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
                
        // The page calls the annotated methods of JavaScriptInterface through the global object
        // _script_2_java_.
        mWebView.addJavascriptInterface(new JavaScriptInterface(), "_script_2_java_");
        
        Bundle parameters = new Bundle();
        
        // These values form the query string. user_id comes from the current login and safe_code
        // is this device's id.
        parameters.putString("user_id", TalsaRen.LOGIN_AUTH_USERID);
        parameters.putString("field_expand_type", "ttime");
        parameters.putString("safe_code", TalsaRenUtil.getLocalDeviceId(myApp));
        final String post_data = TalsaRenUtil.encodeUrl(parameters);
        
        // Only URLs with the BIND_SITE prefix stay in this WebView, as enforced by
        // TYWebViewClient.
        String url = BIND_SITE + "user/sdkbindmob?"+ post_data;
        mWebView.loadUrl(url);

        mWebView.requestFocus();
        webViewContainer.addView(mWebView);
        mContent.addView(webViewContainer);
    }
    
	/**
	 * Back asks for confirmation. The positive button finishes the flow as a success with the
	 * stored result; the negative button does nothing and leaves the dialog open.
	 */
	public void onBackPressed(){
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setTitle(TalsaRen.NOTICE_LANAGE_9);
		builder.setPositiveButton(TalsaRen.NOTICE_LANAGE_10,new android.content.DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				TalsaRenLemonLogin.Datastorage(activity, dbtype, userid, username, usernames, userpwd);
				TalsaRenMobileBind.this.loginCenterListener.onComplete(type,
						code, message, data);
				TalsaRenMobileBind.this.dismiss();	
				// what = 4 makes the shared handler dismiss TalsaRen.mSpinner, the SDK-wide
				// spinner, which is separate from this dialog's own mSpinner.
				Message exception_msg = new Message();
				exception_msg.what = 4;
				TalsaRen.TalsaRenHandler.sendMessage(exception_msg);

			 }
		});
		builder.setNegativeButton(TalsaRen.NOTICE_LANAGE_11, new android.content.DialogInterface.OnClickListener() {	
			@Override
			public void onClick(DialogInterface dialog, int which) {
		}
		});
		builder.create().show();
	}
	
    private class TYWebViewClient extends WebViewClient {

		@Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Returning true stops the WebView from loading a URL, so any address not starting
            // with BIND_SITE is dropped. A URL under BIND_SITE returns false and loads normally.
            return !url.startsWith(BIND_SITE); }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // On a load error the dialog closes, the shared spinner is hidden, and the listener
            // receives type "facebook", code -1, "Network error." and empty data, instead of the
            // stored result.
            TalsaRenMobileBind.this.dismiss();
            Message exception_msg = new Message();
            exception_msg.what = 4;
			TalsaRen.TalsaRenHandler.sendMessage(exception_msg);
            loginCenterListener.onComplete("facebook", -1,
                    "Network error.",
                    "");
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            Log.e("onPageStarted", url + "开始加载界面。。。。。");
			// This re-creates the spinner on the Activity only if it is missing; onCreate normally
			// has already built it.
			if (mSpinner == null) {
				mSpinner = new ProgressDialog(activity);
				mSpinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
				mSpinner.setMessage("Loading...");
			}
			mSpinner.show();

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            mSpinner.dismiss(); // 关闭
            TalsaRenLogUtil.i(TAG, url + ".....");
            // A transparent background and a visible WebView reveal the loaded page once the first
            // load finishes.
            mContent.setBackgroundColor(Color.TRANSPARENT);
            mWebView.setVisibility(View.VISIBLE);
        }

        /**
         * http 出现ssl异常处理
         */
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            AlertDialog.Builder builder = new AlertDialog.Builder(
            		TalsaRenMobileBind.this.getContext());

            String message = "SSL Certificate error.";
            // Maps the primary SSL error to a readable message, and any error not listed falls to
            // the default text. Both buttons below cancel the request, so a page with a
            // certificate error never loads.
            switch (error.getPrimaryError()) {
                case SslError.SSL_UNTRUSTED:
                    message = "The certificate authority is not trusted.";
                    break;
                case SslError.SSL_EXPIRED:
                    message = "The certificate has expired.";
                    break;
                case SslError.SSL_IDMISMATCH:
                    message = "The certificate Hostname mismatch.";
                    break;
                case SslError.SSL_NOTYETVALID:
                    message = "The certificate is not yet valid.";
                    break;
                case SslError.SSL_DATE_INVALID:
                    message = "The date of the certificate is invalid";
                    break;
                default:
                    message = "A generic error occurred";
                    break;
            }
            message += " The page is not loaded.";

            builder.setTitle("SSL Certificate Error");
            builder.setMessage(message);
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    handler.cancel();
                }

            });
            builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    handler.cancel();
                }
            });
            final AlertDialog dialog = builder.create();
            dialog.show();

        }
    }

    final class JavaScriptInterface {

        @JavascriptInterface
        public void doNextstep() {
           // doNextstep and doClose dismiss the dialog first, then save the login data and notify
           // the listener; doFinish does the same steps with the dismiss last.
           TalsaRenMobileBind.this.dismiss();
           TalsaRenLemonLogin.Datastorage(activity, dbtype, userid, username, usernames, userpwd);
           loginCenterListener.onComplete(type,
					code, message, data);
        }
        
        @JavascriptInterface
		public void doClose() {
        	
        	Log.i("sss","1111111");
 			
        	TalsaRenMobileBind.this.dismiss();
        	TalsaRenLemonLogin.Datastorage(activity, dbtype, userid, username, usernames, userpwd);
        	loginCenterListener.onComplete(type,
 					code, message, data);
 		}
        
        @JavascriptInterface
        public void doFinish(int mycardStr) {
        	
        	Log.i("sss","22222");
        	
        	TalsaRenLemonLogin.Datastorage(activity, dbtype, userid, username, usernames, userpwd);
        	loginCenterListener.onComplete(type,
 					code, message, data);
        	
        	TalsaRenMobileBind.this.dismiss();
 			TalsaRenLogUtil.i(TAG, "mycard_str："+mycardStr); 
 		}
        
 		@JavascriptInterface
 		public void doGoogle(String productId,String serverId,
 				String pay_ext) {
 			Log.e("info","Google IAB begin");
 			// Starts a Google in-app purchase on the host Activity with the page's product, server
 			// and extra data; the dialog stays open and the listener is not called.
 			TalsaRen.googleInAppPurchasev3(activity, productId, serverId,
 					pay_ext);
 			TalsaRenLogUtil.i(TAG, "item:"+productId); 
 			TalsaRenLogUtil.i(TAG, "sid:"+serverId); 
 			TalsaRenLogUtil.i(TAG, "pay_ext:"+pay_ext); 
 		}
 		

    }

}
