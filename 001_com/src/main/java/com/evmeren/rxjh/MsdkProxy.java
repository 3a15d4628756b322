/*
 * Links the game's MainActivity to the union SDK. It registers one listener for init, login, pay,
 * logout and exit results, passes the activity's lifecycle events on to UnionSDKInterface, and
 * reports results back by posting messages to MainActivity.sHandlerMain. Login runs through
 * LoginGame, then SdkInit and PlatformInit. A successful init callback sets mbSdkInitialized and
 * opens the login view. A successful login callback stores the uid and token, then either starts
 * the game or stores login data and asks for a restart. LogoutGame stores a relogin code in
 * sRelogin, and sendLogoutGame sends it with the logout message and then clears it.
 */
package com.evmeren.rxjh;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.bh.sdk.Interface.LTUnionSDK;
import com.bh.sdk.LTEntity;
import com.bh.sdk.LTProduct;
import com.bh.sdk.RoleInfo;
import com.bh.sdk.UnionSDKInterface;
import com.bh.sdk.UnionSDKListener;

import java.util.Timer;
import java.util.TreeMap;

public class MsdkProxy
{
    protected static final int sQueryMyQQ = 0;
    protected static final int sQueryFriendsQQ = 1;
    protected static final int sQueryMyWX = 2;
    protected static final int sQueryFriendsWX = 3;

    public final static int sPlatformQQ = 0;
    public final static int sPlatformWX = 1;

    protected MainActivity mContext;
    protected ObbFileDownloader mObbDownloader;
    protected PictureDownloader mPicDownloader;

    protected int mQueryStatus = -1;

    protected PayCallback mPayCallback;

    protected Timer mTimer;
    protected boolean mbLoginTimeout = false;

    private boolean mbSdkInitialized = false;
    protected String mAccessToken;
	protected String mRefreshToken;
	protected String mPayToken;
	protected String mUserName;
	protected String mUserId;
	protected String mNickName;
	protected String mPF;
	protected String mPFKey;
	
	/**
	 * Static, so it holds across instances; it is set by setResReady and read by Exit.
	 */
	private static boolean isResReady = false;
	private static int sRelogin = 0; // sent with the logout message, reset to 0 afterwards
	private static boolean sOnKeyDownExit = false; // false: press login/logout button to exit; true: press back key to exit

    protected LoginState mLoginState = new LoginState();

    public MsdkProxy(MainActivity ctx) {
        mContext = ctx;
    }

    /**
     * Must run before Exit, unzipFile and downloadAndUnzip, which use the downloader fields
     * created here.
     */
    public void Init() {
        mTimer = new Timer();
        mbLoginTimeout = false;

        mObbDownloader = new ObbFileDownloader();
        mPicDownloader = new PictureDownloader();
        
    }
    
    public boolean hasInited() {
    	return mbSdkInitialized;
    }
    
    
    /**
     * Each call registers a fresh listener and then starts SDK init. The retry button in the
     * failure dialog calls back into this method. The argument is not read.
     */
    public void PlatformInit(String initextension) {
            //SDK回调
            LTUnionSDK.getInstance().LTUnionSDKListener(new UnionSDKListener() {
                @Override
                public void LTUnionSDKInitCallBack(int code, String msg) {
                    // Code 1 means success and goes straight on to the login view, so a LoginGame
                    // call made before init finishes still ends at login. Any other code shows a
                    // dialog that outside taps do not close, offering a retry or closing the
                    // activity.
                    switch (code) {
                        case 1:
                            Log.i(GameView.TAG, "CODE_INIT_SUCCESS");//初始化成功
                            MainActivity.onRoleBreakPoint("Game_InitSDK_End", "");
                            mbSdkInitialized = true;
                            PlatformLogin();
                            break;
                        default:
                            Log.e(GameView.TAG, "MsdkProxy. LTUnionSDKInitCallBack failed. code=" + code);
                            
                            // add dialog
                            AlertDialog.Builder alert = new AlertDialog.Builder(mContext);  
                            alert.setMessage(GlobalSettings.GetResID("string", "initres_alert_network"))
                                 .setPositiveButton(GlobalSettings.GetResID("string", "btn_continue"), new DialogInterface.OnClickListener() {  
                                 
                                     @Override
                                     public void onClick(DialogInterface dialog, int which) {  
                                    	 MsdkProxy.this.PlatformInit("");
                                     }  
                            }).setNegativeButton(GlobalSettings.GetResID("string", "btn_exit"),  
                                            new DialogInterface.OnClickListener() {  
                                                @Override  
                                                public void onClick(DialogInterface dialog,  
                                                        int which) {  
                                                	MsdkProxy.this.mContext.finish();  
                                                }  
                                            }); 
                            
                            AlertDialog dialog = alert.create();
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.show();
                            break;
                    }
                }

                @Override
                public void LTUnionSDKLoginCallBack(int code, String msg, LTEntity entity) {
                    // Only code 4 continues the flow. Codes 5, 6 and 7 are only logged, and no
                    // message goes back to the game.
                    switch (code) {
                        case 4:
                            Log.i(GameView.TAG, "LTUnionSDKLoginCallBack 登陆成功 :" + msg + " userID=" + entity.getUid() + " gameid=" + entity.getGameid() + " Channelid=" + entity.getChannelid());
                            mUserId = entity.getUid();
                            mAccessToken = entity.getToken();
                            // A non-null GameView means the game is already running, so the new
                            // account takes the restart path. Otherwise the first-login path
                            // starts the game.
                            if (mContext.GetGameView() != null) {
                                OnReloginGame();
                            } else {
                                OnLoginGame();
                            }
                            break;
                        case 5:
                            Log.e(GameView.TAG, "LTUnionSDKLoginCallBack 登陆失败:" + msg);
                            break;
                        case 6:
                            Log.e(GameView.TAG, "LTUnionSDKLoginCallBack 登陆取消:" + msg);
                            break;
                        case 7:
                            Log.e(GameView.TAG, "LTUnionSDKLoginCallBack 登陆超时:" + msg);
                            break;
                    }
                }

                @Override
                public void LTUnionSDKPayCallBack(int code, String msg) {
                    // Pay results are only logged here; nothing is sent back to the game from this
                    // callback.
                    switch (code) {
                        case 11:
                            Log.i(GameView.TAG, "LTUnionSDKPayCallBack 支付成功:" + msg);
                            break;
                        case 12:
                            Log.e(GameView.TAG, "LTUnionSDKPayCallBack 支付失败:" + msg);
                            break;
                        case 13:
                            Log.e(GameView.TAG, "LTUnionSDKPayCallBack 支付取消:" + msg);
                            break;
                    }
                }

                @Override
                public void LTUnionSDKLogoutCallBack(int code, String msg) {
                	Log.i(GameView.TAG, "LTUnionSDKLogoutCallBack" + code + " " + msg);
                    // On code 9, the floating window is hidden and sRelogin is set to 6 just
                    // before sendLogoutGame sends it.
                    switch (code) {
                        case 9:
                            Log.i(GameView.TAG, "LTUnionSDKLogoutCallBack 退出账户成功:" + msg);
                        	
                        	LTUnionSDK.getInstance().LTUnionSDKShowWindowManager(false);
                        	sRelogin = 6;
                        	Log.i(GameView.TAG, "LTUnionSDKLogoutCallBack switch");
                            sendLogoutGame();
                            break;
                        case 10:
                            Log.e(GameView.TAG, "LTUnionSDKLogoutCallBack 退出账户失败:" + msg);
                            break;
                    }
                }

                /**
                 * 退出游戏
                 */
                @Override
                public void LTUnionSDKExitgameCallBack(int code, String msg) {
                    // Code 14 hides the floating window and exits the app. Code 15 clears
                    // sOnKeyDownExit, marking the exit attempt as over.
                    switch (code) {
                        case 14:
                            Log.e(GameView.TAG, "退出游戏成功:" + msg);
                        	LTUnionSDK.getInstance().LTUnionSDKShowWindowManager(false);
                            mContext.ExitApp();
                            break;
                        case 15:
                            Log.e(GameView.TAG, "退出游戏失败:" + msg);
                            sOnKeyDownExit = false;
                            break;
                    }
                }
            });
            LTUnionSDK.getInstance().LTUnionSDKInit(GetActivity());
    }
    

    public void sendMsg(){
        Message msg = new Message();
        msg.what = MainActivity.MSG_LAUNCH;
        MainActivity.sHandlerMain.sendMessage(msg);
    }
    /**
     * Copies the role fields by key, then shifts the two time values by minus 28800 seconds (eight
     * hours). Example: "100000" is sent as "71200". A missing or non-numeric time throws inside
     * the try, and the catch drops the whole report.
     */
    public void PlatformRoleInfo( TreeMap<String, String> data) {
        RoleInfo roleinfo = new RoleInfo();
        try {
            roleinfo.setSendtype(data.get("sendtype"));
            roleinfo.setPlayerid(data.get("playerid"));
            roleinfo.setRolename(data.get("rolename"));
            roleinfo.setRolelevel(data.get("rolelevel"));
            roleinfo.setViplevel(data.get("viplevel"));
            roleinfo.setServerid(data.get("serverid"));
            roleinfo.setServername(data.get("servername"));
            roleinfo.setLaborunion(data.get("laborunion"));

            int delt=(0-(8*60*60));//时间偏移8小时
            int time=Integer.parseInt(data.get("roleCreateTime"));
            roleinfo.setRoleCreateTime(String.valueOf(time+delt));

            time=Integer.parseInt(data.get("roleLevelMTime"));
            roleinfo.setRoleLevelMTime(String.valueOf(time+delt));
            LTUnionSDK.getInstance().LTUnionSDKRoleInfo(roleinfo);
        }
        catch (Exception ex) {
        }
    }

    /**
     * Sends the event as send type 4, with a one-entry JSON object as its extension. Example:
     * eventName "level" and values "10" give {"level":"10"}.
     */
    public void AppsFlyerTrackEvent(String eventName, String values) {
        RoleInfo roleinfo = new RoleInfo();
        try {
            roleinfo.setSendtype("4");

            roleinfo.setExtension("{\""+eventName+"\":\""+ values +"\"}");
            LTUnionSDK.getInstance().LTUnionSDKRoleInfo(roleinfo);
        }
        catch (Exception ex) {
        }
    }
    

    /**
     * Every field is passed to the SDK as the string found in the map; a missing key becomes null.
     * The outcome comes back only through the pay callback.
     */
    public void PlatformPay(TreeMap<String, String> data) {
        Log.e("PlatformPay", "");
        String productId = data.get("productId");
        String productName = data.get("productName");
        String productDesc = data.get("productDesc");
        String price = data.get("price");
        String coinNum = data.get("coinNum");
        String buyNum = data.get("buyNum");
        String currency = data.get("currency");
        String rate = data.get("rate");
        String extension = data.get("extension");

        Log.i(GameView.TAG, "|productId:"  + productId
                + "|productName:"   + productName
                + "|productDesc:"   + productDesc
                + "|price:"         + price
                + "|coinNum:"       + coinNum
                + "|buyNum:"        + buyNum
                + "|currency:"      + currency
                + "|rate:"          + rate
                + "|extension:"     + extension
        );

        LTProduct product = new LTProduct();
        product.setProductId(productId);
        product.setProductName(productName);
        product.setProductDesc(productDesc);
        product.setPrice(price);
        product.setCoinNum(coinNum);
        product.setBuyNum(buyNum);
        product.setCurrency(currency);
        product.setRate(rate);
        product.setExtension(extension);
        LTUnionSDK.getInstance().LTUnionSDKPay(product);
    }
    
    public void setResReady(boolean status) {
    	if (status == true)
    		Log.i(GameView.TAG, "status true");
    	else 
    		Log.i(GameView.TAG, "status false");
    	isResReady = status;
    }

    /**
     * Always shuts down the picture downloader. Returns true only when resources are ready and the
     * SDK reports that it has its own exit dialog. In that case the dialog is shown and
     * sOnKeyDownExit is set; on false, the caller handles the exit itself.
     */
    public boolean Exit() {
        mPicDownloader.shutdown();
    	if (isResReady == true)
    		Log.i(GameView.TAG, "isResReady true");
    	else 
    		Log.i(GameView.TAG, "isResReady false");
    	
        if (isResReady == true && LTUnionSDK.getInstance().LTUnionSDKIsLTExitGame() == true) {
        	LTUnionSDK.getInstance().LTUnionSDKShowExitgame();
        	sOnKeyDownExit = true;
        	return true;
        }
        else 
        	return false;
    }
    
    public MainActivity GetActivity()
	{
		return mContext;
	}
    
    public boolean TryLastLogin() {
    	// Always false, so there is never a stored-login shortcut.
    	return false;
    }
    
    /**
     * This and the other one-line lifecycle methods pass each activity event straight on to
     * UnionSDKInterface.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	UnionSDKInterface.getInstance().onActivityResult(requestCode,resultCode,data);
    }

    public void onStart() {
    	UnionSDKInterface.getInstance().onStart();
    }
    
    public void onStop() {
    	UnionSDKInterface.getInstance().onStop();
    }

    public void onRestart() {
    	UnionSDKInterface.getInstance().onRestart();
    }

    public void onNewIntent(Intent intent) {
    	UnionSDKInterface.getInstance().onNewIntent(intent);
    }
    
    /**
     * The relogin code travels as msg.obj, a boxed Integer, and is reset to 0 afterwards so later
     * logouts default to 0.
     */
    public void sendLogoutGame() {
    	Log.i(GameView.TAG, "MsdkProxy.sendLogoutGame()");
    	Message msg = new Message();
        msg.what = MainActivity.MSG_SDK_LOGOUT_SUCCESS;
        msg.obj  = sRelogin;
        MainActivity.sHandlerMain.sendMessage(msg);
        sRelogin = 0;
    }
    
    public void onBackPressed() {
    	UnionSDKInterface.getInstance().onBackPressed();
    }

    public void onSaveInstanceState(Bundle outState) {
    	UnionSDKInterface.getInstance().onSaveInstanceState(outState);
    }
    
    public void onConfigurationChanged(Configuration newConfig) {
    	UnionSDKInterface.getInstance().onConfigurationChanged(newConfig);
    }
    
    /**
     * Only logs the count; the other arguments are not used.
     */
    public void BuyStone(int cnt, String seqnum, int zid){
        Log.i(GameView.TAG, "MsdkProxy buystone " + cnt);
    }
    
    public void onPause() {
    	UnionSDKInterface.getInstance().onPause();
    }

    public void onResume() {
    	UnionSDKInterface.getInstance().onResume();
    }
    
    public void onDestroy() {
    	UnionSDKInterface.getInstance().onDestroy();
    }
    
    /**
     * A null id becomes "", and getCurChannel does the same, so getCfgChannel never contains
     * "null". Example: id "12" with no channel gives "12_".
     */
    public String getGameId() {
    	String gameAppid = UnionSDKInterface.getInstance().getGameID();
    	if (gameAppid == null) {
    		gameAppid = "";
    	}
    	
    	return gameAppid;
    }
    
    public String getCurChannel() {
    	String clientChannel = UnionSDKInterface.getInstance().getCurrChannel();
    	if (clientChannel == null) {
    		clientChannel = "";
    	}
    	
    	return clientChannel;
    }
    
    public String getCfgChannel() {
    	return getGameId() + "_" + getCurChannel();
    }

    public void BreakPointFunction(String EventType, String exinfo){
    	// A null event type or extra info drops the event without calling the SDK.
    	if (EventType == null || exinfo == null)
    		return;
        LTUnionSDK.getInstance().LTUnionSDKDataBreakpoint(EventType, exinfo);
    }
    
    public static void BreakPointFunctionTwo(Activity activity,String EventType, String exinfo){
    	if (EventType == null || exinfo == null)
    		return;
        LTUnionSDK.getInstance().LTUnionSDKDataBreakpointTwo(activity, EventType, exinfo);
    }

    
    private void SdkInit(){
        Log.i(GameView.TAG, "MsdkProxy. SdkInit entered.");
        // Init is started only once it has not yet succeeded. The login view then opens from the
        // init callback, not from here.
        if (!mbSdkInitialized) {
            PlatformInit("");
        }
    }

    private void PlatformLogin() {        
        LTUnionSDK.getInstance().LTUnionSDKShowLoginView();
    }

    protected void OnLoginGame()
    {
        Log.i(GameView.TAG, "MsdkProxy. OnLoginGame entered. userId=" + mUserId);

        // userName is sent empty, and gameUserId is the SDK uid.
        TreeMap<String, String> data = new TreeMap<String, String>();
        data.put("accessToken", mAccessToken);
        data.put("userName", "");
        data.put("userId", mUserId);
        String gameUserId = mUserId;
        data.put("gameUserId", gameUserId);

        String deviceInfo = mContext.getDeviceInfo();
        Log.i(GameView.TAG, "MsdkProxy. DeviceInfo:" + deviceInfo);
        data.put("deviceInfo", deviceInfo);

        Log.i(GameView.TAG, "MsdkProxy. loginGame: accessToken=" + (mAccessToken == null ? "null" : "***") + ", userName=" + mUserName + ", userId=" + mUserId
            + ", nickName=" + mNickName + ", gameUserId=" + gameUserId);

        // Clearing saved login data keeps an earlier relogin's data from being reused on this
        // fresh start.
        mContext.setLoginData(null);

        Message msg = new Message();
        msg.what = MainActivity.SDKMSG_STARTGAME;
        msg.obj  = data;

        MainActivity.sHandlerMain.sendMessage(msg);
    }

    protected void OnReloginGame()
    {
        TreeMap<String, String> data = new TreeMap<String, String>();
        data.put("accessToken", mAccessToken);
        data.put("userName", "");
        data.put("userId", mUserId);
        String gameUserId = mUserId;
        data.put("gameUserId", gameUserId);

        String deviceInfo = mContext.getDeviceInfo();
        Log.i(GameView.TAG, "MsdkProxy. DeviceInfo:" + deviceInfo);
        data.put("deviceInfo", deviceInfo);

        Log.i(GameView.TAG, "MsdkProxy. reloginGame: accessToken=" + (mAccessToken == null ? "null" : "***") + ", userName=" + mUserName + ", userId=" + mUserId
            + ", nickName=" + mNickName + ", gameUserId=" + gameUserId);

        // Here the data is stored on the activity instead of being put in the message, and
        // MSG_RESTART_APP with arg1 0 goes out without it.
        mContext.setLoginData(data);

        Message msg = new Message();
        msg.what = MainActivity.MSG_RESTART_APP;
        msg.arg1 = 0;
        MainActivity.sHandlerMain.sendMessage(msg);
    }

    public void LoginGame()
    {
    	Log.i(GameView.TAG, "MsdkProxy. LoginGame entered. Init kakao sdk first.");
    	if (!mbSdkInitialized) {
    		SdkInit();
    	} else {
    		PlatformLogin();
    	}
    }

    /**
     * relogin is kept in sRelogin so that sendLogoutGame can attach it to the logout message.
     */
    public void LogoutGame(int relogin){
    	Log.i(GameView.TAG, "MsdkProxy.LogoutGame()");
    	
		MainActivity.fenberixSdkLogout();
		LTUnionSDK.getInstance().LTUnionSDKLogout();
        sRelogin = relogin;
    }

    public String getMacAddress(){
        MainActivity context = GetActivity();
        String macStr = LTUnionSDK.getInstance().LTUnionSDKDGetMacAddress(context);
        return macStr;
    }

    public void unzipFile(final String zipFile, final String dstDir) {
    	// The unzip runs on a new thread and this method returns at once; the try covers only
    	// creating and starting that thread.
    	try {
	    	new Thread(new Runnable() {
	            public void run() {
	                mObbDownloader.unzipObbFile(zipFile, dstDir);
	            }
	        }).start();
    	} catch (Exception e) {
    		
    	}
    }
    
    public void downloadAndUnzip(String url, String downloadDir, String unzipDir) {
    	mObbDownloader.execute(url, downloadDir, unzipDir);
    }
    

	/**
	 * Runtime permission requests exist from API 23. Below that, permissions are granted at
	 * install, so the code goes straight on. The request code is shared with ConfirmPermission.
	 */
	public void CheckPermission() {
		String[] permissions = MainActivity.getPermissionStrings();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
	        if (mContext.hasPermissions(permissions)) {
	        	onGrantedPermissions(false);
	        } else {
	        	// On this path no message is sent here; MSG_LEAVE_SPLASH is sent only on the
	        	// already-granted paths.
	        	ActivityCompat.requestPermissions(mContext, permissions, MainActivity.REQUEST_CODE_ASK_CALL_PHONE);
	        }
		} else {
			onGrantedPermissions(false);
		}
	}
	
	public void ConfirmPermission(String[] needPermissions) {
		ActivityCompat.requestPermissions(mContext, needPermissions, MainActivity.REQUEST_CODE_ASK_CALL_PHONE);
	}
	
	/**
	 * needWriteSp is not read; the only effect is posting MSG_LEAVE_SPLASH to the main handler.
	 */
	public void onGrantedPermissions(boolean needWriteSp) {
		MainActivity.sHandlerMain.sendEmptyMessage(MainActivity.MSG_LEAVE_SPLASH);
	}
}
