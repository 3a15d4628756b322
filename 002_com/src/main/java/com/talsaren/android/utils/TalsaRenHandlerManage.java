/*
 * Creates one process-wide Handler bound to the main looper, stores it in
 * TalsaRen.TalsaRenHandler, and lets other code post Messages whose what value picks a UI or setup
 * action. Later calls do nothing once a handler exists, so the Context passed to the first call is
 * captured and reused by every later message that does not carry its own Context in msg.obj. The
 * actions include dismissing a popup or dialog, showing or hiding the shared TalsaRen.mSpinner,
 * and opening the version, notice, login-centre and registration-code flows. Others refresh the
 * person-centre page through JavaScript, show registration-code alerts, hand login results to the
 * confirm or mobile-bind screens, or fill ad-tracking keys in TalsaRenAdstrack from the
 * union-config table before starting AppsFlyer tracking.
 */
package com.talsaren.android.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.PopupWindow;

import com.appsflyer.AppsFlyerLib;
import com.talsaren.android.TalsaRen;
import com.talsaren.android.TalsaRenUtil;
import com.talsaren.android.ad.TalsaRenAdstrack;
import com.talsaren.android.webview.personcenter.TalsaRenWebviewPersonCenter;
import com.quavoto.TalsaRenLemonLoginCenter;
import com.quavoto.authorization.TalsaRenLemonBtn.TalsaRenLemonBtnMobileBind;
import com.quavoto.authorization.LemonGametwoConfirm;
import com.quavoto.regcode.TalsaRenCheckRegCode;
import com.quavoto.util.TalsaRenLemonVersionManage;
import com.unionconfig.TalsaRenUnionConfig;

import java.util.HashMap;

public class TalsaRenHandlerManage {
	
	private static String TAG = "TalsaRenHandlerManage";
	
	/**
	 * 管理各handler
	 * @param context
	 */
	public static void  TalsaRen_HandlerManage(final Context context){
		/* 加载进度框消息处理机制 */
		if (TalsaRen.TalsaRenHandler == null){
			// Binding to Looper.getMainLooper() means handleMessage always runs on the UI thread,
			// so senders on worker threads can still dismiss dialogs or touch the WebView through
			// this handler.
			TalsaRen.TalsaRenHandler = new Handler(Looper.getMainLooper()) {

				public void handleMessage(Message msg) {
					super.handleMessage(msg);

					// Each case trusts the sender to put the matching type in msg.obj; a wrong
					// type throws ClassCastException on the main thread, and a what value with no
					// case is ignored.
					switch (msg.what) {
					case 1:
						PopupWindow tool = (PopupWindow) msg.obj;
						tool.dismiss();
						break;
					case 2:
						Dialog dialog = (Dialog) msg.obj;
						dialog.dismiss();
						break;
					case 3:
						// Cases 3 and 4 toggle the shared spinner only if it has been created;
						// otherwise the message has no effect.
						if (TalsaRen.mSpinner != null) {
							TalsaRen.mSpinner.show();
						}
						break;
					case 4:
						if (TalsaRen.mSpinner != null) {
							TalsaRen.mSpinner.dismiss();
						}
						break;

					// 进入得到最新数据弹窗
					case 6:
						// The version popup opens only after a latest version has been recorded,
						// and it uses the Context captured when the handler was created.
						if (TalsaRenAdstrack.latest_version != null) {
							TalsaRenLemonVersionManage
									.talsaRenVersionManage(context,
											TalsaRenAdstrack.latest_version);
						}
						break;
					// 弹出公告弹窗
					 case 7:
						 // Cases 7 and 8 take their Context from msg.obj rather than the captured
						 // one, so the sender chooses which screen hosts the notice or login
						 // centre.
						 Context NoticeCtx = (Context) msg.obj;
						 TalsaRen.lemonNotice(NoticeCtx);
						 break;
				     // 打开登录中心
					 case 8:
						 Context ctx = (Context) msg.obj;
						 TalsaRenLemonLoginCenter.lemonLoginCenter(ctx,TalsaRen.iLemonLoginCenterListener);
						 break;
					case 13:
						TalsaRenLogUtil.i(TAG,"我要开始输入激活码了..");
						TalsaRenCheckRegCode.TalsaRenCheckRegCode(context);
						break;
					// appsFlyer
					case 101: 
						
						// The dev key is read from the database only while it is still null and
						// the AppsFlyer column exists; once set, later 101 messages skip the
						// lookup. The row is expected to hold a number1 entry.
						if (TalsaRenAdstrack.devKey == null &&
						TalsaRen.db.isHaveColumn(
								TalsaRenUnionConfig.segment,
								TalsaRenUnionConfig.appsFlyer_channel)) {
							HashMap<String, Object> maps = TalsaRen.db
									.select_defaultunionConfig_allvalue(
											TalsaRenUnionConfig.segment,
											TalsaRenUnionConfig.appsFlyer_channel);
							TalsaRenAdstrack.devKey = maps.get("number1")
									.toString();
							TalsaRenLogUtil.i(TAG,
									"从数据库取appsflyer数据："
											+ maps.get("number1").toString());
						}
						TalsaRenLogUtil.i(TAG, "appsflyer开始");
						
						// appsFlyer
						AppsFlyerLib.getInstance().setGCMProjectNumber(TalsaRenAdstrack.googleApiKey);

						// 需要发送IMEI
						AppsFlyerLib.getInstance().setImeiData(
								TalsaRenUtil.getLocalDeviceId(context));
						// 需要AndroidId，if you have it , please send it
						AppsFlyerLib.getInstance().setAndroidIdData(
								TalsaRenUtil.getLocalAndroidId(context));
						
						// 手动调用session
						AppsFlyerLib.getInstance()
						.reportTrackSession(context);

						// 用设备ID和AndroidId拼成uid
						AppsFlyerLib
								.getInstance()
								.setCustomerUserId(
										TalsaRenUtil.getLocalDeviceId(context)
												+ TalsaRenUtil
														.getLocalAndroidId(context));

						// startTracking needs an Application, so the captured Context is turned
						// into its application Context and cast.
						AppsFlyerLib.getInstance().startTracking((Application)
										context.getApplicationContext(),
								TalsaRenAdstrack.devKey);	
						
						break;
					// chartboost
					case 102:
						// Case 102 only loads AppId from number1 and AppSignature from number2,
						// and only when AppId is still null; it starts nothing itself.
						if (TalsaRenAdstrack.AppId == null && TalsaRen.db.isHaveColumn(
								TalsaRenUnionConfig.segment,
								TalsaRenUnionConfig.chartboost_channel)) {
							// 从数据库获取key值
							HashMap<String, Object> map1 = TalsaRen.db
									.select_defaultunionConfig_allvalue(
											TalsaRenUnionConfig.segment,
											TalsaRenUnionConfig.chartboost_channel);
							TalsaRenAdstrack.AppId = map1.get("number1")
									.toString();
							TalsaRenAdstrack.AppSignature = map1.get("number2")
									.toString();
							TalsaRenLogUtil
									.i(TAG,
											"从数据库取chartboost数据appId："
													+ map1.get("number1")
															.toString());
							TalsaRenLogUtil
									.i(TAG,
											"从数据库取chartboost数据AppSignature："
													+ map1.get("number2")
															.toString());
						}
						break;
					// inmobi
					case 104:
						// Case 104 wraps its lookup in try so a database error goes to
						// TalsaRenExceptionUtil instead of escaping handleMessage on the main
						// thread.
						try {
							if (TalsaRenAdstrack.inmobi_AppId == null && TalsaRen.db
									.isHaveColumn(
											TalsaRenUnionConfig.segment,
											TalsaRenUnionConfig.inmobi_channel)) {
								HashMap<String, Object> maps = TalsaRen.db
										.select_defaultunionConfig_allvalue(
												TalsaRenUnionConfig.segment,
												TalsaRenUnionConfig.inmobi_channel);
								TalsaRenAdstrack.inmobi_AppId = maps
										.get("number1").toString();
								TalsaRenLogUtil.i(TAG,
										"从数据库取inmobi数据："
												+ maps.get("number1")
														.toString());
							}
							TalsaRenLogUtil.i(TAG, "inmobi广告开始");
						} catch (Exception e) {
							TalsaRenExceptionUtil.handle(e);
						}
						break;
						// 刷新个人中心
						 case 12:
								TalsaRenLogUtil.i(TAG,"webview js我进来了...");
							
								// Builds a javascript: URL that calls funcJs with the image link
								// and image name as quoted string arguments. For example, funcJs
								// "f", link "a.png" and name "n" give javascript:f('a.png','n').
								// mWebView must already exist.
								TalsaRenWebviewPersonCenter.mWebView
										.loadUrl("javascript:" 
												 
												+ TalsaRenWebviewPersonCenter.funcJs
												+ "('" 
											 	+ TalsaRenWebviewPersonCenter.imageLink
												
												+ "','" 
												+ TalsaRenWebviewPersonCenter.Image_name
												+ "')"
												);
								TalsaRenLogUtil.i(TAG,"javascript:" 
										 
										+ TalsaRenWebviewPersonCenter.funcJs
										+ "('" 
									 	+ TalsaRenWebviewPersonCenter.imageLink
										
										+ "','" 
										+ TalsaRenWebviewPersonCenter.Image_name
										+ "')"
										);
								break;
						case 14:
							// Requires TalsaRenCheckRegCode.ctx to be an Activity, because of the
							// cast below. The alert is shown only while that Activity is not
							// finishing, since showing a dialog on a finishing Activity fails.
							if (TalsaRenCheckRegCode.ctx!=null) {
								String Message = (String) msg.obj;
								AlertDialog alertd =TalsaRenCheckRegCode.showAlert(TalsaRenCheckRegCode.ctx, Message);
								if (alertd != null)
								if(!((Activity) TalsaRenCheckRegCode.ctx).isFinishing()){
									alertd.show();
								}
							}
							break;
						case 17:
								if (TalsaRenCheckRegCode.ctx!=null) {
									String Message = (String) msg.obj;
									AlertDialog alertd =TalsaRenCheckRegCode.showAlertHaveNoRegCode(TalsaRenCheckRegCode.ctx);
									if (alertd != null)
									if(!((Activity) TalsaRenCheckRegCode.ctx).isFinishing()){
										alertd.show();
									}
								}
							break;
						case 19: {
							// The sender must supply a HashMap with these keys, and "code" must be
							// an Integer, because it is unboxed to int.
							HashMap<Object, Object> maps = (HashMap<Object, Object>) msg.obj;
							String dbtype=(String) maps.get("dbtype");
							
							Log.i(TAG, dbtype+"...");
							String type=(String) maps.get("type");
							String userid=(String) maps.get("userid");
							String username=(String) maps.get("username");
							String usernames=(String) maps.get("usernames");
							String userpwd=(String) maps.get("userpwd");
							int code=(Integer) maps.get("code");
							String message=(String) maps.get("message");
							String data=(String) maps.get("data");
							String mobile=(String) maps.get("mobile");
							 
							Log.i(TAG, dbtype+"..."+type+"..."+userid+"...."+username+"..."+usernames+"..."+code+"..."+message+"..."+data+"..."+mobile);
							
							// The confirm screen is hosted on TalsaRen.LM_ctx and reports through
							// the shared login-centre listener, not through the captured context.
							LemonGametwoConfirm.lemonGametwoConfirm(TalsaRen.LM_ctx, dbtype,
									type, userid, username, usernames, userpwd,
									 code, message, data, mobile, TalsaRen.iLemonLoginCenterListener);
							break;
						}
						case 20: {
							HashMap<Object, Object> map = (HashMap<Object, Object>) msg.obj;
							String dbtype=(String) map.get("dbtype");
							
							String type=(String) map.get("type");
							String userid=(String) map.get("userid");
							String username=(String) map.get("username");
							String usernames=(String) map.get("usernames");
							String userpwd=(String) map.get("userpwd");
							int code=(Integer) map.get("code");
							String message=(String) map.get("message");
							String data=(String) map.get("data");
							
							// Case 20 reads the same keys as case 19 except "mobile" and passes
							// them to the mobile-bind button flow.
							TalsaRenLemonBtnMobileBind.TalsaRenLemonbtnMobileBind(TalsaRen.LM_ctx, dbtype,
									type, userid, username, usernames, userpwd,
									 code, message, data, TalsaRen.iLemonLoginCenterListener);
							break;
						}
					}
	
				}
	
			};
			
			
		}
		
	}
	

}
