/*
 * Runs the game client as one landscape, full-screen Android activity. It stacks a splash view, a
 * resource-init view and the native game view inside one frame layout, and swaps them as messages
 * arrive. Static entry points called from the engine side wrap each request in a Message for the
 * main-thread MainHandler. Results return to the engine as Runnables queued on the game view's GL
 * thread through runOnGLThread. Lifecycle callbacks are forwarded to the MsdkProxy in the static
 * mSDK, and pause/resume is relayed to GameView's handler. Much of the state is static
 * (instanceTest, sHandlerMain, sServerList, share and QR settings), so onCreate must run before
 * the static entry points.
 */
package com.evmeren.rxjh;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.bh.sdk.Interface.LTUnionSDK;
import com.crashlytics.android.Crashlytics;
import com.joypie.operators.GameRole;
import com.joypie.operators.IUserCenter;
import com.lt.outinterface.InitListener;
import com.lt.outinterface.LtsSdkInterface;
import com.lt.outinterface.ShareListener;
import com.yaya.sdk.RTV;
import com.yaya.sdk.VideoTroopsRespondListener;
import com.yaya.sdk.YayaRTV;
import com.yaya.sdk.tlv.protocol.message.TextMessageNotify;
import com.fenberix.extension.LiteIm;
import com.fenberix.extension.YayaLiteIM;
import com.fenberix.extension.audio.play.PlayListener;
import com.fenberix.extension.audio.record.RecordListener;
import com.fenberix.extension.model.UploadFileRespInfo;
import com.fenberix.im.sdk.lib.YvLoginInit;

import io.fabric.sdk.android.Fabric;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity
implements Cocos2dxHelper.Cocos2dxHelperListener, RecordListener, PlayListener
{
    
    /**
     * Message ids sent through sHandlerMain, handled by MainHandler, or through
     * GameView.sHandlerGameView. MainHandler switches on msg.what across these and the SDKMSG_
     * values, so a new id must not reuse a value already in either set. MSG_PAUSE, MSG_RESUME,
     * MSG_IME_CHANGED, MSG_BACK, MSG_SHOW_INPUTVIEW and MSG_SNAPSHOT are sent here only to the
     * game view's handler and have no case in MainHandler.
     */
    public  static final int MSG_SHOW_GAMEVIEW      = 0x00FF0000;
    public  static final int MSG_SHOW_INPUTVIEW     = 0x00FF0001;
    public  static final int MSG_HIDE_INPUTVIEW     = 0x00FF0004;
    public  static final int MSG_HIDE_INITVIEW      = 0x00FF0002;
    public  static final int MSG_EXIT_APP           = 0x00FF0003;
    public  static final int MSG_BACK               = 0x00FF2000;
    public  static final int MSG_SDK_BACK           = 0x00FF2001;
    public  static final int MSG_RESTART_APP        = 0x00FF0005;    
    public  static final int MSG_PAUSE              = 0x00FF0006;
    public  static final int MSG_RESUME             = 0x00FF0007;
    public  static final int MSG_IME_CHANGED        = 0x00FF0008;
    public  static final int MSG_PAYMENT            = 0x00FF0009;
    public  static final int MSG_ROLEINFO           = 0x00FF000A;  
    public  static final int MSG_SNAPSHOT           = 0x00FF000B;     
    public  static final int MSG_FRIENDINFO         = 0x00FF000C;
    public  static final int MSG_MYINFO             = 0x00FF0012;
    public  static final int MSG_SHARE_GAME_FRIEND  = 0x00FE0000;
    public  static final int MSG_SHARE_ALL_FRIEND   = 0x00FE0001;
    public  static final int MSG_SHARE_PHOTO_FRIEND = 0x00FE0002;
    public  static final int MSG_LAUNCH             = 0x00FF000D;
    public  static final int MSG_RETRIEVE_TFRIEND   = 0x00FF000E;
    public  static final int MSG_LEAVE_SPLASH       = 0x00FF000F;
    public  static final int MSG_NOT_SUPPORT        = 0x00FF0010;
    public  static final int MSG_PAYMENT_RETURN     = 0x00FF0011;
    public  static final int MSG_SHOW_EXCEPTION     = 0x00FF001D;
    public  static final int MSG_RETRIEVE_MYINFO    = 0x00FF0013;
    public  static final int MSG_OPENURL            = 0x00FF0014;
    public  static final int MSG_VIDEO_START        = 0x00FF0015;
    public  static final int MSG_DL_MYPIC           = 0x00FF0016;
    public  static final int MSG_DL_FRIENDPIC       = 0x00FF0017;
    public  static final int MSG_DL_COMPLETE        = 0x00FF0018;
    public  static final int MSG_SAFESDK_C2S        = 0x00FF0019;
    public  static final int MSG_SAFESDK_S2C        = 0x00FF001A;
    public  static final int MSG_GAMEVIEW_EXIT      = 0x00FF001B;
    public  static final int MSG_LEAVE_CG           = 0x00FF001C;
    public  static final int MSG_SNAP_SHOT_COPY     = 0x00FF0020;
    public  static final int MSG_PUSH_SERVICE       = 0x00FF0021;
    public  static final int MSG_RE_GET_SERVERLIST_DONE     = 0x00FF0023;
    public  static final int MSG_SHARE_SNAPSHOT     = 0x00FF0024;
    public  static final int MSG_SHARE_TASKID       = 0x00FF0025;
    public  static final int MSG_RE_GET_ANNOUNCEMENT_DONE   = 0x00FF0022;
    public  static final int MSG_RE_GET_ANNOUNCEMENT= 0x00FF0026;
    public  static final int MSG_RE_GET_SERVERLIST  = 0x00FF0027;
    public  static final int MSG_JOINPUB            = 0x00FF001F;
    public  static final int MSG_REFRESH_TOKEN      = 0x00FF001E;
    public  static final int MSG_SDK_LOGOUT_SUCCESS = 0x00FF0028;
    public  static final int MSG_SET_SCREEN_BRIGHTNESS      = 0x00FF0029;
    public  static final int MSG_SHARE_TITLEANDCONTENT      = 0x00FF002A;
    public  static final int MSG_SHARE_QRIMAGE      = 0x00FF002B;
    /**
     * When true, LaunchGameBySDK still stores the account fields and passes the login to the
     * engine, but skips LaunchGame, so no game view is created.
     */
    static  boolean         SDEBUGMODE              = false;
    /**
     * Set to true by BuyStone when an SDK is present and reset to false in OnBeforeInitresView.
     * onPause and onResume send it to the game view as arg1 (1 or 0).
     */
    static  Boolean         sPayState               = false;    
    static  int   ID_GAMEVIEW       = 0;
    static  int   ID_INPUTVIEW      = 1;
    /**
     * Read by getDeviceID, which appends it after an underscore when it is non-null, and by
     * Report2GDT, which returns at once when it is null or empty.
     */
    static  String IMEI             = null;
    /**
     * Created and initialised in onCreate. Static callers and MainHandler reach the platform SDK
     * through this field, and most call sites check it for null first.
     */
    public static MsdkProxy mSDK    = null; 
    /**
     * Assigned a MainHandler in onCreate. Several static senders (buyStone, openUrl,
     * startReGetServerlist and others) use it without a null check, so they must not be called
     * before onCreate has run.
     */
    public  static Handler  sHandlerMain = null;        
    /**
     * Replaced as a whole by reGetServerList, and only after a successful parse. The static
     * getServer* accessors read whichever list is current at call time.
     */
    static  ServerList      sServerList     = new ServerList();
    /**
     * Holds the last announcement body read by reGetAnnouncement. It stays empty until a fetch
     * succeeds.
     */
    static  String          sAnnouncement   = "";
    
    /**
     * Set to true only by stopVoiceRecord(false). onRecordFinish reports a recording only while it
     * is true, then clears it. A cancelled stop or a new startVoiceRecord therefore discards the
     * pending result.
     */
    private static boolean  stopRecord      = false;
    
    /**
     * Set by the real-time voice login response and cleared by the logout response. The YayaChat
     * mic and playback helpers do nothing while it is false.
     */
    private static boolean  sYayaChatLoginOK    = false;
    
    /**
     * Modes for sIsShare that tell copySnapShot what to do with the next finished screenshot.
     * Values other than SHARE_DEFAULT last for one screenshot only.
     */
    public static final int SHARE_DEFAULT       = 0;
    public static final int SHARE_IMAGEANDTEXT  = 1;
    public static final int SHARE_QRIMAGE = 2;
    
    /**
     * Result codes for getFrontCameraPermission. The shown method returns
     * FRONT_CAMERA_PERMISSION_UNKNOW every time.
     */
    public static final int FRONT_CAMERA_PERMISSION_OK = 0;
    public static final int FRONT_CAMERA_PERMISSION_FORBIDDEN = -1;
    public static final int FRONT_CAMERA_PERMISSION_UNKNOW = 1;
    
    /**
     * Result codes for getMicPermission. The shown method returns MIC_PERMISSION_UNKNOW every
     * time.
     */
    public static final int MIC_PERMISSION_OK = 0;
    public static final int MIC_PERMISSION_FORBIDDEN = -1;
    public static final int MIC_PERMISSION_UNKNOW = 1;
    
    /**
     * Stays false until the share SDK's init completion callback stores its isSupportShare answer.
     * A failed init leaves it false.
     */
    private static boolean sSupportShare = false;
    
    /**
     * Description text for the next image-and-text share. It is set by shareScreenSnapShotAndText
     * and read in onShareScreenSnapShotAndText.
     */
    private static String sShareText = "";
    /**
     * Read and reset by copySnapShot. After a share mode has been used, it returns to
     * SHARE_DEFAULT so later screenshots are only copied.
     */
    private static int sIsShare = SHARE_DEFAULT;
    
    //二维码分享相关参数
    private static String qrShareTaskID = "";
    /**
     * QR share settings stored by shareScreenSnapshotWithQRCode and read when the screenshot
     * arrives. The offsets are fractions of the image width and height, and the colour parts are
     * 0..255 channel values.
     */
    private static int qrSize = 0;
    private static float qrOffsetX = 0;
    private static float qrOffsetY = 0;
    private static int qrRed = 0;
    private static int qrGreen = 0;
    private static int qrBlue = 0;
    private static boolean qrIsShowBg = false;
    
    /**
     * Codes returned by getNetworkType and getCurrentNetworkStatus. Any link that is not Wi-Fi or
     * a recognised mobile subtype maps to NETWORK_TYPE_UNKNOW (0).
     */
    public static final int NETWORK_TYPE_UNKNOW = 0;
    public static final int NETWORK_TYPE_WIFI = 1;
    public static final int NETWORK_TYPE_2G = 2;
    public static final int NETWORK_TYPE_3G = 3;
    public static final int NETWORK_TYPE_4G = 4;
    
    protected String mGameID;
    
    /**
     * Start mode taken from the launch extras in onCreate and overwritten by RestartApp. It holds
     * one of the SDK_START_ values.
     */
    protected int   mStartIntent = SDK_START_NULL;
    
    /**
     * loginDataFlag becomes true when setLoginData receives a non-null map. The next
     * SDKMSG_STARTGAME then skips creating and showing the user center, and clears the flag so it
     * affects only one start.
     */
    static TreeMap<String,String> loginData = null;
    
    static boolean loginDataFlag = false;
    
    /**
     * SDK_START_ values double as relogin codes for terminateGame and GameViewExit.
     * SDK_START_INVALID and SDK_EXIT_APP are both 0, so an invalid start code arriving there means
     * exit.
     */
    public static final int SDKMSG_REG_USERCENTER          = 0x00FF00F1;
    public static final int SDK_START_INVALID = 0;
    public static final int SDK_START_LOGIN = 5;
    public static final int SDK_START_SWITCH = 6;
    public static final int SDK_START_NULL = 7;
    public static final int SDKMSG_STARTGAME = 0x00FF00F0;
    
    /**
     * Only permission results with this request code are handled in onRequestPermissionsResult;
     * all other codes go to the superclass.
     */
    public static final int REQUEST_CODE_ASK_CALL_PHONE = 123;
    
    /**
     * mMainView is the root content view. The splash view is its first child. InitresView and
     * GameView are later inserted at index 0, behind the views already added.
     */
    private FrameLayout             mMainView       = null;
    private GameView                mGameView       = null;
    private SplashView              mSplashView     = null;
    private InitresView             mInitresView    = null;
    private AnnouncementView        mAnnounceView   = null;
    private ExplainView             mExplainView    = null;
    /**
     * Set only by the first onCreate and never cleared here. Static helpers (battery, network,
     * brightness, memory dump, voice) use it as their Context and would throw before it is set.
     */
    static MainActivity             instanceTest    = null;
    
    protected String mAccessToken;
    protected String mChannelId;
    protected String mUserName;
    protected String mUserId;
    protected String mNickName;
    private GameRole mGameRole;
    private ClipboardManager mClipBoard = null;
    
    /**
     * Lets the static copyToClipboard and pasteFromClipboard reach the clipboard manager without a
     * strong static reference. Both helpers handle a cleared reference.
     */
    static WeakReference<ClipboardManager> sClipBoardWRef;
    
    /**
     * Set in onStop only when no process of this package is in the foreground. The next onResume
     * clears it and asks the user center to show its pause page.
     */
    private boolean mbAppBackground = false;
    
    /**
     * Relogin code meaning "quit the process". terminateGame and GameViewExit compare against it.
     */
    private static final int SDK_EXIT_APP = 0;
    /**
     * Created in OnBeforeInitresView, or lazily by getDeviceInfo when that runs first.
     */
    protected SystemInfo mSysInfo = null;
    /**
     * Main-thread handler for the edit-box messages sent by showEditTextDialog and
     * closeEditTextDialog.
     */
    private MsgHandler mHandler = null;
    
    /**
     * Null until an SDKMSG_REG_USERCENTER message supplies it. Every use is guarded, so the
     * activity works without one.
     */
    private IUserCenter mUserCenter;

    /**
     * Set by startAppSettings so that the onResume after the settings screen re-checks permissions
     * once, then clears itself.
     */
    private boolean misRequirePermission = false;

    /**
     * dumpProcessMemory adds per-process memory details only when this is greater than zero.
     */
    private int processID = 0;

    /**
     * Matched as a substring of the textual public key of the first signing certificate in
     * checkSignature.
     */
    private static final String APK_SIGNATURE_PUBKEY = "8724d7b6be4cd94438687b38ce4b323909c6f34f3f9be722a2077197509c6b6cae3f4c75c2c6d37c01a6de9e8f96146968677302f6770afd03c48cfb4bf43a6c452053773e5ab2fb2588b05e6d1ea5c14b55e1a5168022815c038a7e694bf2a469deb0c346275cac1819b1d6ec2afe1e5bf25afd59c344759c83ea97128b8232c2c39d344e529714614b5669dad314ed3cd66c80ff83761fdda973d61f40b04e8f7848f668e48d014b114f012e7daef7a7e028d14ecf2c0dea42a76e83ddcbc8347733296c69346eed9c1be3df95f934c24927069fb846bb78cdb4ff7ede2840c12dd61a68c7b581cfed708c7279581afac74cfa1b329c8eba50aa21869883d1";

    /**
     * Finds this package among all installed packages with their signatures, parses signatures[0]
     * as an X.509 certificate, and logs its fields. It returns true only when the key text
     * contains APK_SIGNATURE_PUBKEY and the serial number equals the fixed decimal string. It
     * returns false when the package is missing, has no signature, does not match, or the
     * certificate fails to parse.
     */
    private boolean checkSignature() {

         PackageInfo pi = null;
         PackageManager pm = this.getPackageManager();
         List<PackageInfo> apps = pm.getInstalledPackages(
            PackageManager.GET_SIGNATURES);
         Iterator<PackageInfo> iter = apps.iterator();
         String packageName = null;
         // A linear scan over every installed package that stops at the first name equal to this
         // app's package.
         while (iter.hasNext()) {
            PackageInfo tmp = iter.next();
            packageName = tmp.packageName;

            if (packageName.equals(this.getPackageName())) {
                pi = tmp;
                break;
            }
         }

         if (pi == null) {
            return false;
         }
         // Guards against an empty or null first signature before it is converted to bytes.
         if (pi.signatures.length == 0 || pi.signatures[0] == null) {
            return false;
         }
         
         byte[] signature = pi.signatures[0].toByteArray();
       try {
         CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
         X509Certificate cert = (X509Certificate) certFactory.generateCertificate(
            new ByteArrayInputStream(signature));
         // The comparison uses the key's toString form rather than its encoded bytes, so the
         // constant must appear verbatim inside that text.
         String pubKey = cert.getPublicKey().toString();
	
         String signNumber = cert.getSerialNumber().toString();
         Log.i(GameView.TAG, "signName:" + cert.getSigAlgName());
         Log.i(GameView.TAG, "pubKey:" + pubKey);
         Log.i(GameView.TAG, "signNumber:" + signNumber);
         Log.i(GameView.TAG, "subjectDN:" + cert.getSubjectDN().toString());
	    // Both the key text and the serial number must match. A certificate with the right key but
	    // another serial is rejected.
	    if(pubKey.contains(APK_SIGNATURE_PUBKEY) && signNumber.equals("76993707")) {
                Log.i(GameView.TAG, "Signature match.");
		return true;
	    } else {
                Log.i(GameView.TAG, "Signature mismatch.");
	        return false;
	    }

       } catch (CertificateException e) {

         e.printStackTrace();
         return false;
       }

    }
    
    
    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent ev) {
        // A move from a D-pad or joystick with both hat axes at rest is forwarded as a joystick event.
        if ((ev.getActionMasked() == MotionEvent.ACTION_MOVE) && 
            (((ev.getSource() & InputDevice.SOURCE_DPAD) ==
            InputDevice.SOURCE_DPAD) ||
            ((ev.getSource() & InputDevice.SOURCE_JOYSTICK) ==
            InputDevice.SOURCE_JOYSTICK))) {
            // The hat axes report D-pad direction. Only events with both axes at rest take the
            // joystick path below.
            final float xaxis = ev.getAxisValue(MotionEvent.AXIS_HAT_X);
            final float yaxis = ev.getAxisValue(MotionEvent.AXIS_HAT_Y);
            // Float.compare treats -0.0f as less than 0.0f, so an axis reporting negative zero
            // goes to the superclass path, not the joystick path.
            if (Float.compare(xaxis, 0.0f) == 0 && Float.compare(yaxis, 0.0f) == 0) {
                final float x = ev.getX();
                final float y = ev.getY();
                // The position is captured into finals because the Runnable runs later on the GL
                // thread. runOnGLThread drops it when no GameView exists, yet the event still
                // counts as handled.
                runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        ModMudEngine.onJoyStickEvent(x, y);
                    }
                });
                return true;
            } else {
                return super.dispatchGenericMotionEvent(ev);
            }
        }
        else {
            return super.dispatchGenericMotionEvent(ev);
        }
    }
    
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        final int action = event.getAction();
        final int keyCode = event.getKeyCode();
        // Every key event, both down and up, is copied to the engine on the GL thread. It is also
        // passed on to normal dispatch, which is how onKeyDown still sees it.
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                ModMudEngine.onJoyKeyEvent(action, keyCode);
            }
        });
        return super.dispatchKeyEvent(event);
    }
    
    @Override
    protected void onCreate(Bundle icicle) {
        
        Log.i(GameView.TAG, "MainActivity onCreate: " + Thread.currentThread().getId());
        
        super.onCreate(icicle);
        
        // Keeps the first activity instance as the static context. A later instance does not
        // replace it.
        if(instanceTest == null){
            instanceTest = this;
        }

        // 初始化Fabric对象
        Fabric.with(this, new Crashlytics());
        
        // mSDK is still null here, so onRoleBreakPoint uses the static BreakPointFunctionTwo with
        // instanceTest. instanceTest must therefore be assigned before these calls.
        onRoleBreakPoint("Game_InitBugly", "");
        onRoleBreakPoint("Game_InitBugly_End", "");

        // The SDK must exist and be initialised before the meta-data block, because mAnnounceUrl
        // is formatted with mSDK.getGameId().
        mSDK = new MsdkProxy(this);
        mSDK.Init();
        mHandler = new MsgHandler(this);

        // dumpProcessMemory reads instanceTest for its ActivityManager, so it relies on the
        // assignment above.
        dumpProcessMemory("MainActivity onCreate: " + Thread.currentThread().getId());
        dumpProcessMemory("MainActivity After MSDK Init");
       
        
        try {
            
            // Missing extras, an "intent" value of 0 (which getInt also returns when the key is
            // absent), or any exception all become SDK_START_LOGIN. For example, extras without
            // "intent" give getInt 0, which maps to 5.
            Bundle bundle = this.getIntent().getExtras();
            if(bundle != null){
                
                mStartIntent = bundle.getInt("intent");
                
                if(mStartIntent == SDK_START_INVALID){
                    mStartIntent = SDK_START_LOGIN;
                }
                
                Log.i(GameView.TAG, "MainActivity.onCreate: mSDKStartIntent=" + mStartIntent);
            }
            else{
                Log.i(GameView.TAG, "MainActivity.onCreate: No bundle.");
                mStartIntent = SDK_START_LOGIN;
            }
        }
        
        catch (Exception e){
            mStartIntent = SDK_START_LOGIN;
        }
        
        //关闭通知栏
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Removes this app's notification with id 0 when the game opens.
        nm.cancel(0);
        
        //全屏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // requestWindowFeature above must come before setContentView at the end of onCreate;
        // Android rejects feature requests after content is set.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        //强制横屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        
        // 批量读取meta-data字段
        try {
            // Reads the build configuration from the manifest meta-data into GlobalSettings. A
            // missing int key reads as 0 and a missing string as null, which the concatenations
            // below turn into "null". An exception, for example when metaData is absent, skips
            // every assignment after the failing one, and the fields set before it keep their new
            // values.
            ApplicationInfo ai = getPackageManager().getApplicationInfo(
                getPackageName(), PackageManager.GET_META_DATA);
            // The numeric app id is stored as text. For example, 12345 becomes "12345", and a
            // missing key becomes "0".
            GlobalSettings.fenberix_apiId = String.valueOf(ai.metaData
                    .getInt("FENBERIX_AppId"));
            GlobalSettings.mAssertServer = ai.metaData
                    .getString("operator.assertserver.ip");
            GlobalSettings.mAssertPort = ai.metaData
                    .getInt("operator.assertserver.port");
            GlobalSettings.mChannel = ai.metaData.getString("operator.name");
            GlobalSettings.mInnerVersion = ai.metaData
                    .getInt("operator.inner.version");
            GlobalSettings.mCdnServer = ai.metaData
                    .getString("operator.updateserver.ip");
            GlobalSettings.mCdnServer1 = ai.metaData
                    .getString("operator.updateserver.ip1");
            GlobalSettings.mCdnServer2 = ai.metaData
                    .getString("operator.updateserver.ip2");
            GlobalSettings.mCdnServer3 = ai.metaData
                    .getString("operator.updateserver.ip3");
            // Builds a slash-wrapped directory path. For example, dir "res" and name "ch" give
            // "/res/ch/", and the kdist path below gives "/res/kdist/".
            GlobalSettings.mCdnDir = "/"
                    + ai.metaData.getString("operator.updateserver.dir") + "/"
                    + ai.metaData.getString("operator.name") + "/";
            GlobalSettings.mCdnKdistDir = "/"
                    + ai.metaData.getString("operator.updateserver.dir")
                    + "/kdist/";
            GlobalSettings.mCdnPort = ai.metaData
                    .getInt("operator.updateserver.port");
            GlobalSettings.mCfgServer = ai.metaData
                    .getString("operator.cfgserver.ip");
            GlobalSettings.mCfgServer1 = ai.metaData
                    .getString("operator.cfgserver.ip1");
            GlobalSettings.mCfgServer2 = ai.metaData
                    .getString("operator.cfgserver.ip2");
            GlobalSettings.mCfgServer3 = ai.metaData
                    .getString("operator.cfgserver.ip3");
            GlobalSettings.mCfgDir = "/"
                    + ai.metaData.getString("operator.cfgserver.dir") + "/";
            GlobalSettings.mCfgPort = ai.metaData
                    .getInt("operator.cfgserver.port");
            // The announcement URL template is filled with the SDK's game id through
            // String.format. A missing template makes format throw, which ends this block through
            // the catch.
            GlobalSettings.mAnnounceUrl = String.format(ai.metaData
                    .getString("announceUrl"), mSDK.getGameId());
            GlobalSettings.mUseAnnounceUrl = ai.metaData.getBoolean("useAnnounceUrl");
            GlobalSettings.mHttpsAssertPort = ai.metaData.getInt("operator.assertserver.https.port");
            GlobalSettings.mHttpsCdnPort = ai.metaData.getInt("operator.updateserver.https.port");
            GlobalSettings.mHttpsCfgPort = ai.metaData.getInt("operator.cfgserver.https.port");
            GlobalSettings.mUseHttps = ai.metaData.getBoolean("useHttps");
            GlobalSettings.RClassName = getPackageName() + ".R$";
        } catch (Exception e) {
            Log.e(GameView.TAG, e.toString());
        }
        
        try {
            // Builds the version label shown by the client. For example, versionName 1.2,
            // versionCode 34 and inner version 56 give "  Version 1.2_34(56) Model: … OS: …". A
            // failure leaves mAndroidVersion unchanged.
            PackageInfo pki = getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = "  Version "+pki.versionName+"_"+pki.versionCode+"("+GlobalSettings.mInnerVersion+") Model: "+android.os.Build.MODEL+" OS: "+android.os.Build.VERSION.RELEASE;
            GlobalSettings.mAndroidVersion = version;          
        } 
        catch (Exception e){
        }

        // Must follow the meta-data block, because both voice SDKs are initialised with
        // GlobalSettings.fenberix_apiId.
        initYayaSDK(this);
        initLTShareSDK();
        
        // Until this runs, the null-checked static senders drop their messages and the unchecked
        // ones throw.
        sHandlerMain = new MainHandler(this);
        mClipBoard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        sClipBoardWRef = new WeakReference<ClipboardManager>(mClipBoard);
        // The splash view is the only child at first. LeaveSplashView and LaunchGame later add the
        // other layers.
        mMainView = new MainLayout(this);
        mSplashView = new SplashView(this);
        mMainView.addView(mSplashView.getView());
        this.setContentView(mMainView);
        hideNavigationBar();
        onRoleBreakPoint("Game_MainActivity_Create_end", "");
    }
    
    private void initLTShareSDK(){
        LtsSdkInterface.getInstance().init(this, new InitListener() {
            
            @Override
            public void fail(int errorCode, String message) {
            }
            
            @Override
            public void complete(int errorCode, String message) {
                // Only a successful init updates share support. The fail callback leaves
                // sSupportShare false, so getSupportShare reports 0.
                sSupportShare = LtsSdkInterface.getInstance().isSupportShare();
            }
        });
    }
    
    private void initYayaSDK(Context context){
        // Initialises the voice-message IM and the real-time voice SDK with the same app id. Of
        // the listener callbacks below, only login, logout and mic responses change state.
        YayaLiteIM.getInstance().init(context, RTV.Env.Oversea, GlobalSettings.fenberix_apiId);
        YvLoginInit.initApplicationOnCreate(getApplication(), GlobalSettings.fenberix_apiId);
        VideoTroopsRespondListener listener = new VideoTroopsRespondListener() {
    		@Override
    		public void onTroopsListChangeNotify(String arg0, long arg1,
    				String arg2, int arg3) {
    		}
    		
    		@Override
    		public void onTextMessageNotify(TextMessageNotify arg0) {
    		}
    		
    		@Override
    		public void onSendTextMessageResp(long arg0, String arg1, String arg2) {
    		}
    		
    		@Override
    		public void onSendRealTimeVoiceMessageResp(long arg0, String arg1) {
    		}
    		
    		@Override
    		public void onRecordVolumeNotify(float arg0, float arg1) {
    		}
    		
    		@Override
    		public void onRealTimeVoiceMessageNotify(String arg0, long arg1, String arg2) {
    		}
    		
    		@Override
    		public void onReconnectSuccess() {
    		}
    		
    		@Override
    		public void onReconnectStart() {
    		}
    		
    		@Override
    		public void onReconnectFail(int arg0, String arg1) {
    		}
    		
    		@Override
    		public void onPlayVolumeNotify(float arg0, float arg1) {
    		}
    		
    		@Override
    		public void onMicStateChangeNotify(String arg0, long arg1, String arg2,
    				int arg3) {
    		}
    		
    		@Override
    		public void onLoginResp(int arg0, String arg1, long arg2, byte arg3,
    				boolean arg4, int arg5) {
                
                // A successful room login enables the YayaChat helpers and switches the room from
                // the Robmic mode used at init to Free mode.
                sYayaChatLoginOK = true;
                YayaRTV.getInstance().modeSettingReq(RTV.Mode.Free);
    		}
    		
    		@Override
    		public void onTroopsModeChangeNotify(RTV.Mode arg0, boolean arg1) {
    		}
    		
    		@Override
    		public void onLogoutResp(long arg0, String arg1) {
                 sYayaChatLoginOK = false;
    		}
    		
    		@Override
    		public void onModeSettingResp(long arg0, String arg1, RTV.Mode arg2) {
                
    		}
    		
    		@Override
    		public void onMicResp(long arg0, String arg1, String arg2) {
                // arg2 "1" is a mic-up response whose code, truncated from long to int, goes to
                // the engine. "0" is a mic-down response. Any other value is ignored.
                if("1".equals(arg2)){
                    final int result = (int)arg0;
                    
                    MainActivity.this.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            ModMudEngine.onYayaStartSpeak(result);
                        }
                    });
                }
                
                if("0".equals(arg2)){
                    MainActivity.this.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            ModMudEngine.onYayaStopSpeak();
                        }
                    });
                }
                
    		}

			@Override
			@Deprecated
			public void onAuthResp(long timestamp, String errorStr) {
			}

			@Override
			public void audioRecordUnavailableNotify(int roomId, String errorStr) {
			}

			@Override
			public void initComplete() {
			}

			@Override
			public void onGetRoomResp(long arg0, String arg1) {
			}
    		   
     };
        
     YayaRTV.getInstance().init(context,GlobalSettings.fenberix_apiId, 
               listener, RTV.Env.Oversea, RTV.Mode.Robmic);
    }
    
    //hide the navigation bar
    public void hideNavigationBar(){
    	
    	// The flags hide the status and navigation bars and lay content out beneath them.
    	int uiFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN;
    		
    	// KitKat and later get sticky immersive mode, so bars that the user swipes in hide again.
    	// Older versions only dim the bars with low-profile mode.
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            uiFlags |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        } else {
            uiFlags |= View.SYSTEM_UI_FLAG_LOW_PROFILE;
        }

        this.getWindow().getDecorView().setSystemUiVisibility(uiFlags);
    }

    
    /**
     * Runs once, when LeaveSplashView first creates InitresView. It resets the pay state, starts
     * engine networking with the current channel and inner version, collects system info, and
     * initialises Cocos2dxHelper with this activity as listener. It then registers the battery and
     * connectivity receivers that report to the engine.
     */
    private void OnBeforeInitresView() {
        if(sPayState != null){
            sPayState = false;
        }
        
        
        // The returned id is discarded; the call is kept for its logging of build fields.
        getDeviceID();
        
        // 初始化网络通信
        onRoleBreakPoint("Game_ModMud_Init", "");
        // Engine networking must be set up before any InitresView work. GameViewExit repeats these
        // two calls when the game returns to the init view.
        ModMudEngine.initNetwork();
        ModMudEngine.setClientVersion(GetmChannel(), GlobalSettings.mInnerVersion);
        onRoleBreakPoint("Game_ModMud_Init_End", "");
        
        // 获取设备信息
        mSysInfo = new SystemInfo();
        mSysInfo.GetSystemInfo();
        Log.i(GameView.TAG, "CpuNum = " + mSysInfo.mCpuNum + "; CpuFreqz = " + mSysInfo.mCpuFreqMHz 
                + " MHz; MemTotal = " + mSysInfo.mMemTotalMB + " MB");
        
        // 初始化Cocos2d-x
        onRoleBreakPoint("Game_Cocos2d_Init", "");
        Cocos2dxHelper.init(this);
        onRoleBreakPoint("Game_Cocos2d_Init_End", "");
        
        // 注册电池广播接收者
        IntentFilter power = new IntentFilter();
        power.addAction(Intent.ACTION_POWER_CONNECTED);
        power.addAction(Intent.ACTION_POWER_DISCONNECTED);
        power.addAction(Intent.ACTION_BATTERY_CHANGED);
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current
        // battery state to the receiver right away.
        registerReceiver(new BatteryBroadcastReceiver(), power);

        // 注册网络连接状态的广播接听者
        registerReceiver(new NetworkBoradCastReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }
    
    /**
     * Forwards each connectivity change to the engine on the GL thread. The engine gets no network
     * details here, only the notice that something changed.
     */
    private class NetworkBoradCastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        ModMudEngine.onDeviceNetworkChanged();
                    }
                });
            }
        }
    }

    /**
     * The runtime permissions re-checked by onResume after the user returns from the settings
     * screen.
     */
    public static String[] getPermissionStrings() {
        String[] permissions = {
                        android.Manifest.permission.READ_PHONE_STATE,
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        android.Manifest.permission.RECORD_AUDIO
        };
        return permissions;
    }
    
    /**
     * Before Android M, permissions are granted at install time, so the result is always true.
     * From M on, it returns false at the first denied permission.
     */
    public boolean hasPermissions(String[] permissions) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : permissions) {
                 if (ContextCompat.checkSelfPermission(this,permission) 
                            == PackageManager.PERMISSION_DENIED)
                 {
                     return false;
                 }
            }
        }
        return true;
     }

    /**
     * Counts entries that are not granted and tells the SDK when none were denied. An empty
     * grantResults array, as delivered when a request is interrupted, counts as zero denied and is
     * reported as granted.
     */
    private int CheckPermissions(String[] permissions, int[] grantResults) {
        int deniedCount = 0;
        for (int i = 0 ; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED)
                deniedCount ++;
        }
        if (deniedCount == 0)
        {
            mSDK.onGrantedPermissions(false);
        }
        return deniedCount;
    }

    private void startAppSettings() {
        misRequirePermission = true;
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }

    private void showPermissionsAlert() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setMessage(GlobalSettings.GetResID("string","permissions_alert"))
        .setPositiveButton(GlobalSettings.GetResID("string", "btn_continue"),
        new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                startAppSettings();
            }
        })
        .setNegativeButton(GlobalSettings.GetResID("string", "btn_exit"),
        new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        AlertDialog dialog = alert.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.i(GameView.TAG, "onRequestPermissionsResult.");
        switch (requestCode) {
            case REQUEST_CODE_ASK_CALL_PHONE:
            {
                int deniedCount = CheckPermissions(permissions, grantResults);
                if (deniedCount > 0) {
                    // Permission Denied
                    boolean isNolongerShowPermission = false;
                    // needPermissions has one slot per denied permission, and j fills them in
                    // order. The loop may break before filling all slots, but that case shows the
                    // settings alert and never uses the array.
                    int j = 0;
                    final String [] needPermissions = new String[deniedCount];
                    for (int i = 0; i < grantResults.length; i ++)
                    {
                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            continue;
                        }
                        else
                        {
                            needPermissions[j ++] = permissions[i];
                            // shouldShowRequestPermissionRationale returns false once the user has
                            // chosen "don't ask again", so only the settings screen can grant that
                            // permission. For example, denying RECORD_AUDIO permanently leads to
                            // showPermissionsAlert.
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                permissions[i])) {
                                continue; // Denied Permission, but not click no longer show permission dialogue
                            }
                            else{
                                isNolongerShowPermission = true;
                                break;
                            }
                        }
                    }
                    if (isNolongerShowPermission) {
                        showPermissionsAlert();
                    }
                    else{
                        // All denials can still be asked again, so Retry re-requests only the
                        // denied permissions through the SDK. Exit finishes the activity.
                        AlertDialog.Builder alert = new AlertDialog.Builder(this);
                        alert.setMessage(GlobalSettings.GetResID("string","permissions_alert1"))
                        .setPositiveButton(GlobalSettings.GetResID("string", "btn_retry"),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                mSDK.ConfirmPermission(needPermissions);
                            }
                        })
                        .setNegativeButton(GlobalSettings.GetResID("string", "btn_exit"),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        });
                        AlertDialog dialog = alert.create();
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.show();
                    }
                }
                break;
            }
            default :
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * The system can bring the bars back, for example while a dialog has focus, so the immersive
     * flags are re-applied whenever the window regains focus.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus){
        super.onWindowFocusChanged(hasFocus);
        if(hasFocus){
        	hideNavigationBar();
        }    	
    }

    private class BatteryBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
                // Converts raw level and scale to a percentage. For example, level 45 with scale
                // 50 gives 90, and a missing scale defaults to 100.
                final int batteryLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                int batteryScale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
                Log.i(GameView.TAG, "battery --> " + batteryLevel * 100 / batteryScale);
                
                final int level = batteryLevel * 100 / batteryScale;
                
                runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        ModMudEngine.onDeviceBatteryChanged(level);
                    }
                });
                
            } else if (intent.getAction().equals(Intent.ACTION_POWER_CONNECTED)) {
                // Plug-in and unplug events become engine states 1 and 0. Like every engine
                // callback here, they are dropped while no GameView exists.
                runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        ModMudEngine.onDeviceBatteryStateChange(1);
                    }
                });
            } else if (intent.getAction().equals(Intent.ACTION_POWER_DISCONNECTED)) {
                runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        ModMudEngine.onDeviceBatteryStateChange(0);
                    }
                });
            }
        }
    }
    
    public static int getBatteryLevel() {
        // Passing a null receiver reads the sticky battery intent without registering anything.
        // "level" and "scale" are the same keys as EXTRA_LEVEL and EXTRA_SCALE. It depends on
        // instanceTest being set.
        Intent intent = instanceTest.getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            int level = intent.getIntExtra("level", 0);
            int scale = intent.getIntExtra("scale", 100);
            return level * 100 / scale;
    }
    
    public static boolean getBatteryConnectState() {
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        Intent batteryStatus = instanceTest.registerReceiver(null, ifilter);

        int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        // Only BATTERY_STATUS_CHARGING counts. A plugged-in battery that reports full returns
        // false.
        return status == BatteryManager.BATTERY_STATUS_CHARGING;
    }
    
    /**
     * Hashes the string's default-charset bytes with MD5 and returns 32 lowercase hex digits. The
     * & 0xff turns a signed byte such as -1 into 255, which prints as "ff". Any exception yields
     * an empty string.
     */
    public static String Md5sum(String str) {

        String s = "";

        try {

            byte[] buf = str.getBytes();

            MessageDigest md5 = MessageDigest.getInstance("MD5");

            md5.update(buf);

            byte[] tmp = md5.digest();

            StringBuilder sb = new StringBuilder();

            for (byte b : tmp) {

                sb.append(String.format("%02x", b & 0xff));

            }

            return sb.toString();

        } catch (Exception e) {

        }

        return s;
    }
    
    /**
     * Sends an app-activation conversion report on a new background thread, so the network call
     * never blocks the caller. The device id is lowercased and hashed, then signed with the sign
     * key. The query is XOR-ed with the encrypt key, Base64-encoded, and sent as the "v" parameter
     * of a GET request. The response is only logged, and any failure is logged and swallowed.
     */
    public void Report2GDT() {

        Runnable run = new Runnable() {
            public void run() {

                InputStream is = null;
                boolean streamOpened = false;
                HttpURLConnection conn = null;
                boolean connOpened = false;
                try {
                    if (IMEI == null || IMEI.isEmpty()) {
                        return; 
                    }

                    String appId = "YOUR_GDT_APP_ID";
                    String advertiser_id = "YOUR_GDT_ADVERTISER_ID";
                    String encrypt_key = "YOUR_GDT_ENCRYPT_KEY";
                    String sign_key = "YOUR_GDT_SIGN_KEY";

                    String imei = IMEI.toLowerCase();
                    Log.i(GameView.TAG, "GDT IMEI:" + imei);
                    String muid = Md5sum(imei);
                    Log.i(GameView.TAG, "GDT muid:" + muid);

                    Date now = new Date();
                    // The conversion time is whole seconds since the epoch. For example, 5000 ms
                    // becomes "5".
                    String conv_time = String.valueOf(now.getTime() / 1000);

                    String queryString = "muid=" + URLEncoder.encode(muid, "UTF-8") + "&conv_time=" + URLEncoder.encode(conv_time, "UTF-8");
                    Log.i(GameView.TAG, "GDT queryString:" + queryString);

                    String page = "http://t.gdt.qq.com/conv/app/" + appId + "/conv?" + queryString;
                    Log.i(GameView.TAG, "GDT page:" + page);

                    String encode_page = URLEncoder.encode(page, "UTF-8");
                    Log.i(GameView.TAG, "GDT encode_page:" + encode_page);

                    // The signature is the MD5 of the sign key, "&GET&" and the URL-encoded page,
                    // so the page string must be byte-for-byte what is signed.
                    String property = sign_key + "&GET&" + encode_page;
                    String signature = Md5sum(property);
                    Log.i(GameView.TAG, "GDT signature:" + signature);

                    String base_data = queryString + "&sign=" + URLEncoder.encode(signature, "UTF-8");
                    Log.i(GameView.TAG, "GDT base_data:" + base_data);

                    // The XOR result is re-encoded before Base64. Base64.DEFAULT inserts line
                    // breaks, which the next line strips so the value fits in one query parameter.
                    String data = new String(Base64.encode(simple_xor(base_data, encrypt_key).getBytes(), Base64.DEFAULT), "UTF-8");
                    data = data.replaceAll("\n", "");
                    Log.i(GameView.TAG, "GDT data:" + data);

                    String srcFile = "http://t.gdt.qq.com/conv/app/" + appId + "/conv?";
                    String params = "v=" + URLEncoder.encode(data, "UTF-8") + "&conv_type=MOBILEAPP_ACTIVITE&app_type=ANDROID&advertiser_id=" + advertiser_id;
                    srcFile += params;
                    Log.i(GameView.TAG, "GDT URL: " + srcFile);

                    URL url = new URL(srcFile);
                    conn = (HttpURLConnection) url.openConnection();

                    connOpened = true;
                    conn.setRequestProperty("User-Agent", "PacificHttpClient");
                    // Requesting identity encoding keeps getContentLength comparable with the raw
                    // bytes counted in the read loop.
                    conn.setRequestProperty("RANGE", "bytes=" + 0 + "-");
                    conn.setRequestProperty("Accept-Encoding", "identity");
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(20000);
                    // The loop below ends when read returns 0 or -1, or when the byte count
                    // reaches this length. When the length is unknown (-1), it reads until end of
                    // stream.
                    int totalSize = conn.getContentLength();
                    if (conn.getResponseCode() == 404) {
                        throw new Exception("404 Error!");
                    }

                    is = conn.getInputStream();
                    // The flags record which resources were opened, so the finally block closes
                    // only those.
                    streamOpened = true;
                    byte[] recv = new byte[4096];
                    ByteArrayOutputStream os = new ByteArrayOutputStream();
                    int readnum = 0;
                    int curSize = 0;
                    do {
                        readnum = is.read(recv, 0, 4096);
                        if (readnum == 0 || readnum == -1) {
                            break;
                        }
                        os.write(recv, 0, readnum);
                        curSize += readnum;

                    } while (curSize != totalSize);

                    String response = new String(os.toByteArray());
                    Log.i(GameView.TAG, "Report GDT response " + response);

                } catch (Exception e) {
                    Log.i(GameView.TAG, "Report GDT failed. " + e.toString());

                } finally {
                    try {
                        if (streamOpened)
                            is.close();
                        if (connOpened)
                            conn.disconnect();
                    }
                    catch (Exception e) {
                    }
                }

            }

            // XORs each byte of info with the key bytes in turn, wrapping around the key. For
            // example, a 5-byte info with a 2-byte key uses key indexes 0,1,0,1,0. Null or empty
            // input or key returns an empty string.
            private String simple_xor(String info, String key) {

                if (!(info != null && key != null && !info.isEmpty() && !key.isEmpty())) {
                    return ("");
                }

                byte[] info_b = info.getBytes();
                byte[] key_b = key.getBytes();
                byte[] result = new byte[info_b.length];

                int j = 0;

                // j wraps with the modulo, so a key shorter than the data repeats from its start.
                for (int i = 0; i < info_b.length; i++) {
                    result[i] = (byte) (info_b[i] ^ key_b[j]);
                    j++;
                    j %= key_b.length;
                }

                String s = "";
                try {
                    s = new String(result, "UTF-8");

                } catch (Exception e) {
                }

                return (s);
            }
        };

        new Thread(run).start();
    }

    /**
     * Works in two calls. The first removes and destroys the splash view, then asks the SDK to
     * check permissions. A later call, with the splash gone and no init view yet, runs
     * OnBeforeInitresView and puts InitresView behind the current views. Further calls change
     * nothing.
     */
    public void LeaveSplashView(){
        Log.i(GameView.TAG, "LeaveSplashView entered.");
        if(mSplashView != null){
            Log.i(GameView.TAG, "remove SplashView, add AnnounceView");
            mMainView.removeView(mSplashView.getView());
            mSplashView.destroy();
            mSplashView = null;
            // Leaving the splash triggers the SDK permission check, whose result flow runs through
            // onRequestPermissionsResult and onGrantedPermissions.
            mSDK.CheckPermission();
        }
        else if(mInitresView == null){
            Log.i(GameView.TAG, "add InitresView");
            // Network, Cocos2d-x and the receivers are set up before InitresView is built, so that
            // view can rely on them.
            OnBeforeInitresView();
            mInitresView = new InitresView(this);
            mMainView.addView(mInitresView.getView(), 0);
        }
    }

    /**
     * Returns null when the asset cannot be opened or read. BitmapFactory also yields null for
     * data it cannot decode.
     */
    public Bitmap getImageFromAssetsFile(String fileName) {
        Bitmap image = null;
        AssetManager am = getResources().getAssets();
        try {
            InputStream is = am.open(fileName);
            image = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return image;
    }

    /**
     * A missing file raises FileNotFoundException, a subclass of IOException, so it also returns
     * null.
     */
    public Bitmap getImageFromSDCardFile(String filename) {

        Bitmap image = null;

        try {
            InputStream is = new BufferedInputStream(
                    new FileInputStream(filename));
            image = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return image;
    }

    /**
     * Matches a running process by package name with foreground importance. A null process list
     * counts as background.
     */
    private boolean isAppOnForeground() {
        ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null)
            return false;
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // Another activity of this app, such as WebActivity, keeps the process in the
            // foreground, so opening it does not count as going to the background.
            if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    /**
     * Results go to both the platform SDK and the share SDK, each of which checks for its own
     * request codes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mSDK != null)
          mSDK.onActivityResult(requestCode, resultCode, data);
          
        LtsSdkInterface.getInstance().onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (mSDK != null)
          mSDK.onNewIntent(intent);
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        if (mSDK != null)
          mSDK.onStart();
    }
    
    @Override
    protected void onStop() {
        Log.i(GameView.TAG, "Activity OnStop");
        super.onStop();
        if (mSDK != null)
          mSDK.onStop();
        // The background flag is set only when the whole app left the foreground, for example on
        // Home. Stopping because another own activity opened leaves it unset.
        if(!isAppOnForeground())
        {
            mbAppBackground = true;
        }
    }

    @Override
    protected void onPause() {
        Log.i(GameView.TAG, "Activity OnPause");
        super.onPause();
        if (mSDK != null)
          mSDK.onPause();
          
        // Dispatch pause message to the game view
        if (GameView.sHandlerGameView != null) {
            Message msg = new Message();
            msg.what = MSG_PAUSE;
            // arg1 is 1 from BuyStone until OnBeforeInitresView clears sPayState, so the game view
            // can tell pauses during that window apart.
            msg.arg1 = sPayState ? 1 : 0;
            GameView.sHandlerGameView.sendMessage(msg);
        }
        
        if (mUserCenter != null) {
            mUserCenter.hide();
        }
    }

    @Override
    protected void onRestart() {
      Log.i(GameView.TAG, "Activity onRestart");
      super.onRestart();
      if (mSDK != null)
        mSDK.onRestart(); 
    }  
    
    @Override
    protected void onResume() {
        super.onResume();
        Log.i(GameView.TAG, "Activity OnResume");

        if (misRequirePermission)
        {
            misRequirePermission = false;
            // Runs once after returning from the settings screen. With all permissions granted,
            // the SDK is told. Otherwise the alert appears again, and the user can only go back to
            // settings or exit.
            if (hasPermissions(getPermissionStrings())) {
                mSDK.onGrantedPermissions(false);
            }
            else{
                showPermissionsAlert();
            }
        }

        if (mSDK != null)
          mSDK.onResume();

        // Dispatch resume message to the game view
        if (GameView.sHandlerGameView != null) {
            Message msg = new Message();
            msg.what = MSG_RESUME;
            msg.arg1 = sPayState ? 1 : 0;
            GameView.sHandlerGameView.sendMessage(msg);
        }
        
        if (mUserCenter != null) {
            mUserCenter.show();
        }
        
        // The pause page is shown only after a real trip to the background, not after every
        // resume.
        if(mbAppBackground){
            mbAppBackground = false;
            if(mUserCenter != null){
            	mUserCenter.showPausePage(this);
            }
        }
    }

    @Override
    protected void onDestroy() {
      super.onDestroy();
      if (mSDK != null)
        mSDK.onDestroy();

      Log.i(GameView.TAG, "Activity OnDestroy");
      if (mUserCenter != null) {
          mUserCenter.hide();
          mUserCenter.destroy();
      }
      
      // 0 is SDK_EXIT_APP. Without a game view this finishes and exits the process; with one, the
      // game view gets onMsgExit(0).
      terminateGame(0);
    }

    @Override
    public void onBackPressed() {
        Log.i(GameView.TAG, "onBackPressed");
        super.onBackPressed();
        if (mSDK != null)
          mSDK.onBackPressed();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);
      if (mSDK != null)
        mSDK.onSaveInstanceState(outState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
      super.onConfigurationChanged(newConfig);
      if (mSDK != null)
        mSDK.onConfigurationChanged(newConfig);
    }

    /**
     * Derives the on-screen keyboard height as the game view height minus the visible window
     * frame. For example, a view 1080 high with a visible frame of 660 reports 420, and with the
     * keyboard closed it reports about 0. The value goes to the game view handler as
     * MSG_IME_CHANGED.
     */
    protected void onLayoutChanged(){
        if(mGameView != null){
            Rect r = new Rect();
            mMainView.getWindowVisibleDisplayFrame(r);
            int visibleAreaHeight = r.bottom-r.top;//可见区域的高度
            int viewHeight  = mGameView.getHeight();
            int imeHeight = viewHeight - visibleAreaHeight;

            Log.i(GameView.TAG, "IME Height " + imeHeight);

            if(GameView.sHandlerGameView != null){
                Message msg =  new Message();
                msg.what    =  MSG_IME_CHANGED;
                msg.arg1    =  imeHeight;
                GameView.sHandlerGameView.sendMessage(msg);
            }
        }
    }

    /**
     * Builds a pipe-separated key=value report in which each pair ends with "|", for example
     * "gameAppID=…|clientChannel=…|…|macAddr=…|". The network field is the numeric code from
     * getNetworkType.
     */
    public String getDeviceInfo() {

        StringBuilder sb = new StringBuilder();

        String gameAppid = mSDK.getGameId();
        String clientChannel = mSDK.getCurChannel();
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        String deviceId = "";
        // The device id stays empty when telephony is unavailable or returns null.
        if (tm != null && tm.getDeviceId() != null) {
            deviceId = String.valueOf(tm.getDeviceId());
        }
        sb.append("gameAppID=").append(gameAppid).append("|");
        sb.append("clientChannel=").append(clientChannel).append("|");
        sb.append("deviceID=").append(deviceId).append("|");
        sb.append("systemHardware=").append(Build.MODEL).append("|");
        sb.append("systemSoftware=").append(Build.VERSION.RELEASE).append("|");
        sb.append("cpuHardware=").append(Build.CPU_ABI).append("|");

        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        sb.append("screenWidth=").append(outMetrics.widthPixels).append("|");
        sb.append("screenHeight=").append(outMetrics.heightPixels).append("|");
        sb.append("density=").append(outMetrics.density).append("|");

        // Creates the system info here when the init path has not run yet.
        if (mSysInfo == null) {

            mSysInfo = new SystemInfo();
            mSysInfo.GetSystemInfo();
        }

        sb.append("coreNum=").append(mSysInfo.mCpuNum).append("|");
        sb.append("memory=").append(mSysInfo.mMemTotalMB).append("|");

        String network = String.valueOf(getNetworkType());
        sb.append("network=").append(network).append("|");

        sb.append("model=").append(Build.MODEL).append("|");

        String macString = mSDK.getMacAddress();
        Log.i(GameView.TAG, "device mac address:" + macString);
        sb.append("macAddr=").append(macString).append("|");

        return sb.toString();
    }    

    /**
     * Maps the active connection to a NETWORK_TYPE_ code. No connectivity service or no active
     * network gives 0. For example, mobile subtype LTE gives 4, HSPA gives 3, EDGE gives 2, and
     * any subtype not listed gives 0.
     */
    private static int getNetworkType() {
        int network = NETWORK_TYPE_UNKNOW;
        ConnectivityManager con = (ConnectivityManager) instanceTest
            .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (con != null) {
            NetworkInfo info = con.getActiveNetworkInfo();
            if (info != null) {
                if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                    Log.i("网络类型：", "wifi网");
                    network = NETWORK_TYPE_WIFI;
                } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                    Log.i("网络类型：", String.valueOf(info.getSubtype()));
                    int netType = info.getSubtype();
                    
                    switch (netType) {
                        case  TelephonyManager.NETWORK_TYPE_GPRS :
                        case  TelephonyManager.NETWORK_TYPE_EDGE :
                        case  TelephonyManager.NETWORK_TYPE_CDMA :
                        case  TelephonyManager.NETWORK_TYPE_1xRTT :
                        case  TelephonyManager.NETWORK_TYPE_IDEN :
                             Log.i("网络类型：", "2G网");
                             network = NETWORK_TYPE_2G;
                             break;
                                         
                        case TelephonyManager.NETWORK_TYPE_UMTS :
                        case TelephonyManager.NETWORK_TYPE_EVDO_0 :
                        case  TelephonyManager.NETWORK_TYPE_EVDO_A :
                        case  TelephonyManager.NETWORK_TYPE_HSDPA :
                        case  TelephonyManager.NETWORK_TYPE_HSUPA :
                        case  TelephonyManager.NETWORK_TYPE_HSPA :
                        case  TelephonyManager.NETWORK_TYPE_EVDO_B :
                        case  TelephonyManager.NETWORK_TYPE_EHRPD :
                        case  TelephonyManager.NETWORK_TYPE_HSPAP :
                              Log.i("网络类型：", "3G网");
                              network = NETWORK_TYPE_3G;
                              break;
							  
                        case TelephonyManager.NETWORK_TYPE_LTE    :
                              Log.i("网络类型：", "4G网");
                              network = NETWORK_TYPE_4G;
                              break;
							  
                        default :
                              Log.i("网络类型：", "其他网");
                              network = NETWORK_TYPE_UNKNOW;
                              break;
                    }
                }
            }
        }

        return network;
    }

    /**
     * Both input-view triggers do nothing until GameView has created its handler.
     */
    public static void triggerShowInputView(){
        Log.i(GameView.TAG, "MainActivity: triggerShowInputView");
        if(GameView.sHandlerGameView != null){
            GameView.sHandlerGameView.sendEmptyMessage(MSG_SHOW_INPUTVIEW);}
    }

    public static void triggerHideInputView(){
        Log.i(GameView.TAG, "MainActivity: triggerHideInputView");
        if(GameView.sHandlerGameView != null){
            GameView.sHandlerGameView.sendEmptyMessage(MSG_HIDE_INPUTVIEW);}
    }
    
    public static void triggerHideInitView(){
        Log.i(GameView.TAG, "MainActivity: triggerHideInitView");
        if(sHandlerMain != null){
            sHandlerMain.sendEmptyMessage(MSG_HIDE_INITVIEW);
        }
    }
    
    /**
     * Runs RestartApp on the main thread. bChangeUser true is sent as arg1 1, which RestartApp
     * turns into SDK_START_SWITCH.
     */
    public static void restartApp(boolean bChangeUser){
        Log.i(GameView.TAG, "MainActivity: restart app");
        if(sHandlerMain != null){
            Message msg = new Message();
            msg.what = MSG_RESTART_APP;
            msg.arg1 = (bChangeUser) ? 1 : 0;
            sHandlerMain.sendMessage(msg);
        }
    }

    /**
     * Joins the build fields with underscores as MANUFACTURER_MODEL_RELEASE_DISPLAY_SERIAL_ID,
     * adding "_" and IMEI when IMEI is set. The many Build fields below are only logged.
     */
    public static String getDeviceID(){
        
        StringBuilder    deviceID = new StringBuilder();
        deviceID.append(android.os.Build.MANUFACTURER   ).append("_"); // 生产厂商
        deviceID.append(android.os.Build.MODEL          ).append("_"); // 设备版本
        deviceID.append(android.os.Build.VERSION.RELEASE).append("_"); // 系统版本
        deviceID.append(android.os.Build.DISPLAY        ).append("_"); // 设备显示
        deviceID.append(android.os.Build.SERIAL         ).append("_"); // 设备序列码
        deviceID.append(android.os.Build.ID             );      
        
        if(IMEI != null){deviceID.append("_").append(IMEI);}
        
        Log.i(GameView.TAG, "       BOARD: " + android.os.Build.BOARD        );
        Log.i(GameView.TAG, "  BOOTLOADER: " + android.os.Build.BOOTLOADER   );
        Log.i(GameView.TAG, "       BRAND: " + android.os.Build.BRAND        );
        Log.i(GameView.TAG, "      DEVICE: " + android.os.Build.DEVICE       );
        Log.i(GameView.TAG, "         CPU: " + android.os.Build.CPU_ABI      );
        Log.i(GameView.TAG, "        CPU2: " + android.os.Build.CPU_ABI2     );
        Log.i(GameView.TAG, "     DISPLAY: " + android.os.Build.DISPLAY      );
        Log.i(GameView.TAG, " FINGERPRINT: " + android.os.Build.FINGERPRINT  );
        Log.i(GameView.TAG, "    HARDWARE: " + android.os.Build.HARDWARE     );
        Log.i(GameView.TAG, "        HOST: " + android.os.Build.HOST         );
        Log.i(GameView.TAG, "          ID: " + android.os.Build.ID           );
        Log.i(GameView.TAG, "MANUFACTURER: " + android.os.Build.MANUFACTURER );
        Log.i(GameView.TAG, "       MODEL: " + android.os.Build.MODEL        );
        Log.i(GameView.TAG, "     PRODUCT: " + android.os.Build.PRODUCT      );
        Log.i(GameView.TAG, "      SERIAL: " + android.os.Build.SERIAL       );
        Log.i(GameView.TAG, "        TAGS: " + android.os.Build.TAGS         );
        Log.i(GameView.TAG, "        USER: " + android.os.Build.USER         );
        Log.i(GameView.TAG, "    CODENAME: " + android.os.Build.VERSION.CODENAME  );
        Log.i(GameView.TAG, "     RELEASE: " + android.os.Build.VERSION.RELEASE   );
        Log.i(GameView.TAG, "       TOTAL: " + deviceID.toString()           );              
        
        return deviceID.toString();
    }
    
    /**
     * isSelfPlat is ignored here and in the other server getters below; all of them read the
     * single current sServerList.
     */
    public static int getServerListCount(boolean isSelfPlat){
        Log.i(GameView.TAG, "GetServerListCount " + sServerList.serverList.size());
        return sServerList.serverList.size();
    }

    public static String getServerName(int index, boolean isSelfPlat){
        // Indexes at or beyond the list size return a default ("" or 0). Callers must still pass a
        // non-negative index.
        return (index < sServerList.serverList.size())? sServerList.serverList.get(index).m_name:"";
    }

    public static String getServerAddr(int index, boolean isSelfPlat){
        return (index < sServerList.serverList.size())? sServerList.serverList.get(index).m_ip:"";
    }

    /**
     * Ports are stored as strings and parsed here, so a non-numeric port throws
     * NumberFormatException.
     */
    public static int getServerPort(int index, boolean isSelfPlat){
        return (index < sServerList.serverList.size())? 
        Integer.valueOf(sServerList.serverList.get(index).m_port).intValue() : 0;
    }

    public static int getServerId(int index, boolean isSelfPlat){
        return (index < sServerList.serverList.size())? 
        sServerList.serverList.get(index).m_id : 0;
    }
    
    public static int getServerGroup(int index, boolean isSelfPlat){
        return (index < sServerList.serverList.size())? 
        sServerList.serverList.get(index).m_group : 0;
    }

    public static int getServerState(int index, boolean isSelfPlat){
        return (index < sServerList.serverList.size())? 
        sServerList.serverList.get(index).m_state : 0;
    }
    
    public static String  getAnnouncement(){
        return sAnnouncement;
    }
    
    /**
     * Hops to the main thread first; reGetAnnouncement then queues the download on the GL thread.
     * Requires sHandlerMain to be set.
     */
    public static void startReGetAnnouncement(){
        Message msg = new Message();
        msg.what = MSG_RE_GET_ANNOUNCEMENT;
        sHandlerMain.sendMessage(msg);
    }
    
    public static void startReGetServerlist(){
        Message msg = new Message();
        msg.what = MSG_RE_GET_SERVERLIST;
        sHandlerMain.sendMessage(msg);
    }
    
    /**
     * Tells the engine on the GL thread that sAnnouncement holds a fresh body.
     */
    public void onReGetAnnouncementDone(){
        Log.i(GameView.TAG, "onReGetAnnouncementDone");
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                ModMudEngine.onReGetAnnouncementDone();
            }
        });
    }
    
    public void onReGetServerlistDone(){
        Log.i(GameView.TAG, "onReGetServerlistDone");
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                ModMudEngine.onReGetServerlistDone();
            }
        });
    }
    
    /**
     * Parses "key=value" pairs separated by "|" into a key-sorted map for the SDK. For example,
     * "roleId=7|level=30" gives {level=30, roleId=7}, and a repeated key keeps its last value. A
     * pair without a value, such as "a=", throws, and "a=b=c" keeps only "b".
     */
    public static void onRoleInfoChanged(String roleInfoStr){
        TreeMap<String,String> data = new TreeMap<String, String>();
        String [] strArray = roleInfoStr.split("\\|");
        for(int i=0; i < strArray.length; i++)
        {
            String [] str = strArray[i].split("=");
            String keyString = str[0];
            String value = str[1];
            data.put(keyString,value);
        }
        if (mSDK != null)
          mSDK.PlatformRoleInfo(data);
    }

    /**
     * appsflyer 统计事件
     * @param eventName
     * @param jsonValues
     */
    public static void AppsFlyerTrackEvent(String eventName,String jsonValues) {
        // Forwards the event name and its JSON text to the SDK, and is ignored while mSDK is null.
        if (mSDK != null)
            mSDK.AppsFlyerTrackEvent(eventName, jsonValues);
    }
    
      /**
       * Uses the same "k=v|k=v" format and parsing rules as onRoleInfoChanged, but hands the map
       * to the SDK's payment call.
       */
      public static void onRolePay(String info){
        Log.i(GameView.TAG, "MainActivity.onRolePay: info" + info);
        TreeMap<String,String> data = new TreeMap<String, String>();
        String [] strArray = info.split("\\|");
        for(int i=0; i < strArray.length; i++)
        {
            String [] str = strArray[i].split("=");
            String keyString = str[0];
            String value = str[1];
            data.put(keyString,value);
        }
        if (mSDK != null)
          mSDK.PlatformPay(data);
    }

    public static void onRoleBreakPoint(String event, String data) {
        // Before the SDK has finished init, events go through the static BreakPointFunctionTwo
        // with instanceTest as context.
        if (mSDK != null && mSDK.hasInited())
            mSDK.BreakPointFunction(event, data);
        else
            MsdkProxy.BreakPointFunctionTwo(instanceTest, event, data);
    }
    
    /**
     * Packs amount and zone into the int args and the sequence number into obj. MainHandler
     * unpacks them and calls BuyStone on the main thread.
     */
    public static void buyStone(int stone, String seqnum, int zoneid){
        Log.i(GameView.TAG, "MainActivity.buyStone: stone="+stone+", seq="+seqnum+", zoneid="+ zoneid);
        Message msg = new Message();
        msg.what = MSG_PAYMENT;
        msg.arg1 = stone;
        msg.arg2 = zoneid;
        msg.obj = seqnum;
        sHandlerMain.sendMessage(msg);
    }    
    
    public static void joinPub(String serviceCode, int zoneid){
        Log.i(GameView.TAG, "MainActivity.joinPub: serviceCode="+serviceCode+", zoneid="+ zoneid);
        Message msg = new Message();
        msg.what = MSG_JOINPUB;
        msg.arg1 = zoneid;
        msg.obj = serviceCode;
        sHandlerMain.sendMessage(msg);
    }
    
    /**
     * Reads every role field from the engine on the calling thread, then sends the snapshot to the
     * main thread. There MainHandler stores it and pushes it to the user center.
     */
    public static void getRoleInfo(){

        GameRole role = new GameRole();
        role.id = ModMudEngine.getRoleInfoId();
        role.level = ModMudEngine.getRoleInfoLevel();
        role.name = ModMudEngine.getRoleInfoName();
        role.serverId = ModMudEngine.getRoleInfoServerId();
        role.serverName = ModMudEngine.getRoleInfoServerName();
        role.vip = ModMudEngine.getRoleInfoVip();
        role.yuanbao = ModMudEngine.getRoleInfoYuanbao();
        role.guildName = ModMudEngine.getRoleInfoGuildName();
        
        Log.i(GameView.TAG, "MainActivity.getRoleInfo: id="+role.id + ", name="+role.name + ", level="+role.level
            +", serverId="+role.serverId+ ", serverName="+role.serverName+", yuanbao="+role.yuanbao+", vip="+role.vip+", guildName="+role.guildName);
        
        Message msg = new Message();
        msg.what = MSG_ROLEINFO;
        msg.obj = role;
        sHandlerMain.sendMessage(msg);
    }
    
    public static void shareGameFriends(String fopenid, String title, String summary,  String targetUrl, String imageUrl, String gameTag){
        // Parameters travel as a HashMap keyed by argument name inside the message object.
        HashMap<String,String> params = new HashMap<String,String>();
        params.put("fopenid", fopenid);
        params.put("title", title);
        params.put("summary", summary);
        params.put("targetUrl", targetUrl);
        params.put("imageUrl", imageUrl);
        params.put("gameTag", gameTag);
        
        Message msg = new Message();
        msg.what = MSG_SHARE_GAME_FRIEND;
        msg.obj = params;
        sHandlerMain.sendMessage(msg);
    }

    public static void shareAllFriends(String title, String summary,  String targetUrl, String imageUrl, String tag){
        HashMap<String,String> params = new HashMap<String,String>();
        params.put("title", title);
        params.put("summary", summary);
        params.put("targetUrl", targetUrl);
        params.put("imageUrl", imageUrl);
        params.put("tag", tag);
        
        Message msg = new Message();
        msg.what = MSG_SHARE_ALL_FRIEND;
        msg.obj = params;
        sHandlerMain.sendMessage(msg);
    }
    
    public static void shareAllFriendsWithPhoto(String filename){
        HashMap<String,String> params = new HashMap<String,String>();
        params.put("filename", filename);
        
        Message msg = new Message();
        msg.what = MSG_SHARE_PHOTO_FRIEND;
        msg.obj = params;
        sHandlerMain.sendMessage(msg);
    }
    

    /**
     * MainHandler hands this URL to OpenUrl, which opens it in WebActivity through the "url"
     * extra.
     */
    public static void openUrl(String url) {
        Message msg = new Message();
        msg.what = MSG_OPENURL;
        msg.obj = url;
        sHandlerMain.sendMessage(msg);
    }
    
    public static void copyToClipboard(String text){
        
    	// A null label is passed to ClipData, and any failure while writing is logged and ignored.
    	ClipboardManager cb = sClipBoardWRef.get();
        if(cb != null){
            try{
                Log.i(GameView.TAG, "copyToClipboard:text="+text);
                cb.setPrimaryClip(ClipData.newPlainText(null, text)); 
            }
            catch(Exception e){
                Log.i(GameView.TAG, "copyToClipboard:"+e.toString());
            }
        }
        else{
            Log.i(GameView.TAG, "copyToClipboard: clipboard is null.");
        }
    }
    
    public static String pasteFromClipboard(){
        
        String s = "";
        ClipboardManager cb = sClipBoardWRef.get();
        
        if(cb != null){
            
            try{
                if(cb.hasPrimaryClip()){
                    // Reads only the first clip item. A non-text item has null text, so toString
                    // throws, and the catch returns an empty string.
                    s = cb.getPrimaryClip().getItemAt(0).getText().toString();
                    Log.i(GameView.TAG, "pasteFromClipboard:text="+s);
                }
            }
            catch(Exception e){
                s = "";
            }
        }
        
        return s;
    }
    
    public static void startVideo() {
      sHandlerMain.sendEmptyMessage(MSG_VIDEO_START);

    }

    public static void startDownloadMyPicture() {
      sHandlerMain.sendEmptyMessage(MSG_DL_MYPIC);
    }

    public static void startDownloadFriendPicture() {
      sHandlerMain.sendEmptyMessage(MSG_DL_FRIENDPIC);
    }
    
    public static void safeSdKSendToClient(byte[] data, int len){
    	// The message is sent only when len equals the array length. A mismatched pair is dropped
    	// without a log line.
    	if(data.length == len){
    		Log.i(GameView.TAG, "SafeSdk S2C size="+len);
	        Message msg = new Message();
	        msg.what = MSG_SAFESDK_S2C;
	        msg.obj = data;
	        msg.arg1 = len;
	        sHandlerMain.sendMessage(msg);
    	}
    }    

    /**
     * Makes sure the rxjh folder exists on external storage, then sends the screenshot's absolute
     * path to copySnapShot. It sends nothing when the file is missing or the folder could not be
     * created.
     */
    public static void snapShotFinish(String path){
        Log.i(GameView.TAG, "snapShotFinish:"+path);
        File file = new File(path);
        File cfgDir = new File(InitresView.getSDPath()+"/rxjh/");
        
        if(!cfgDir.exists()){
             cfgDir.mkdirs(); 
        }
        
        if(file.exists() && cfgDir.exists()){
            Message msg = new Message();
            msg.what = MSG_SNAP_SHOT_COPY;
            msg.obj = file.getAbsolutePath();
            sHandlerMain.sendMessage(msg);
        }
    }
    
    public void copySnapShot(final String filePath){
        
        if(sIsShare == SHARE_DEFAULT){
            runOnGLThread(new Runnable(){
                
                @Override
                public void run(){
                    try{
                        // The copy is named after the text that follows the first "screenshot" in
                        // the path. For example, "/a//screenshot_01.png" becomes
                        // "<sd>/rxjh/screenshot_01.png" after "//" is collapsed. A path without
                        // "screenshot" makes t[1] throw, which the catch logs.
                        String[] t = filePath.split("screenshot");
                        File cfgDir = new File(InitresView.getSDPath()+"/rxjh/" + "screenshot" + t[1]); 
                        String realPath = filePath.replace("//", "/");
                        try (InputStream fosfrom = new FileInputStream(realPath);
                                OutputStream fosto = new FileOutputStream(cfgDir.getAbsolutePath())) {
                            byte bt[] = new byte[1024]; 
                            int c; 
                            while ((c = fosfrom.read(bt)) > 0) 
                            { 
                                fosto.write(bt, 0, c); 
                            } 
                        }
        
                        Log.i(GameView.TAG, "copySnapShot success! :"+ cfgDir.getAbsolutePath());
                    }
                    catch(Exception ex){
                        Log.i(GameView.TAG, "copySnapShot failed!" + ex);
                    }                
                }
            });
        }
        else if(sIsShare == SHARE_IMAGEANDTEXT){
            // Share modes are one-shot: the mode is reset before the share message goes out, so
            // the next screenshot is only copied.
            sIsShare = SHARE_DEFAULT;
            Message msg = new Message();
            msg.what = MSG_SHARE_SNAPSHOT;
            msg.obj = filePath;
            sHandlerMain.sendMessage(msg);
        }else{
            // Every mode other than SHARE_DEFAULT and SHARE_IMAGEANDTEXT takes the QR-code share
            // path.
            sIsShare = SHARE_DEFAULT;
            Message msg = new Message();
            msg.what = MSG_SHARE_QRIMAGE;
            msg.obj = filePath;
            sHandlerMain.sendMessage(msg);
            
        }
    }
    
    public static void shareScreenSnapShotAndText(String text){
        sIsShare = SHARE_IMAGEANDTEXT;
        sShareText = text;
    }
    
    
    //分享截图 包含二维码信息
    public static void shareScreenSnapshotWithQRCode(String taskID,int size,float x,float y,int color,boolean isShowbg){
        // Arms a QR-code share for the next screenshot and splits the packed colour 0xRRGGBB into
        // channels. For example, 0x3366CC gives red 51, green 102 and blue 204; bits above 24 are
        // ignored.
        sIsShare = SHARE_QRIMAGE;
        qrShareTaskID = taskID;
        qrSize = size;
        qrOffsetX = x;
        qrOffsetY = y;
        qrRed = (color >> 16 ) & 0xff;
        qrGreen = (color >> 8) & 0xff;
        qrBlue = color & 0xff;
        qrIsShowBg = isShowbg;
    }
    
    public static void shareTaskID(String taskID){
        Message msg = new Message();
        msg.what = MSG_SHARE_TASKID;
        msg.obj = taskID;
        sHandlerMain.sendMessage(msg);
    }
    public static void shareTaskIDWithTitleAndContent(String taskID,String title,String content){
        HashMap<String,String> params = new HashMap<String,String>();
        params.put("taskID", taskID);
        params.put("title", title);
        params.put("content", content);
        
        Message msg = new Message();
        msg.what = MSG_SHARE_TITLEANDCONTENT;
        msg.obj = params;
        sHandlerMain.sendMessage(msg);
    }
    
    /**
     * Reports share support as 1 or 0 for the engine.
     */
    public static int getSupportShare(){
       return (sSupportShare) ? 1 : 0;
    }
    
    public static int IsScreenAutoBrightness(){
    	int screenMode = 1;
        try
        {
            // 1 means automatic and 0 manual. If the setting does not exist, the exception is
            // logged and the default of 1 is returned.
            screenMode = Settings.System.getInt(instanceTest.getContentResolver(),Settings.System.SCREEN_BRIGHTNESS_MODE);

        }
        catch (Settings.SettingNotFoundException e)
        {
            e.printStackTrace();
        }

        Log.i(GameView.TAG, "screenMode = " + screenMode);
        return screenMode;
    }

    public static void ShowUserCenter(){
        // Opens the union SDK's user center directly on the calling thread.
        LTUnionSDK.getInstance().LTUnionSDKShowUserCenter();
        Log.i(GameView.TAG, "ShowUserCenter");
    }
    
    /**设置游戏是否自动调整亮度*/
    public static void SetScreenAutoBrightness(boolean autoBrightness){
        // Writes the device-wide brightness mode, not a per-window value. On newer Android this
        // needs the write-settings permission, without which putInt throws.
        Log.i(GameView.TAG, "enter SetScreenAutoBrightness");

        Settings.System.putInt(instanceTest.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                autoBrightness ? 1 : 0);
    }

    /**获取当前屏幕亮度*/
    public static int GetScreenBrightness() {
        // Returns the device-wide brightness (0..255), falling back to 255 when the setting is
        // absent.
        return Settings.System.getInt(instanceTest.getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS, 255);
    }

    /**设置当前游戏中屏幕亮度*/
    public static void SetScreenBrightness(int screenBrightness) {
    	// Clamps the value to 0..255 and logs when it had to change. For example, 300 becomes 255
    	// and -5 becomes 0. The window update is sent to the main thread.
    	int brightness = screenBrightness;
    	if(brightness > 255) brightness = 255;
    	if(brightness < 0) brightness = 0;
        if (brightness != screenBrightness) {
            Log.e(GameView.TAG, "screenBrightness out of range(0..255) :"
                            + screenBrightness +" set to "+ brightness);
        }
        Message msg = new Message();
        msg.what = MSG_SET_SCREEN_BRIGHTNESS;
        msg.arg1 = brightness;
        sHandlerMain.sendMessage(msg);
    }
    
    public void handleSetScreenBrightness(int birghtness){
    	Window window = instanceTest.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Affects only this activity's window. For example, 128 becomes about 0.502 of full
        // brightness.
        lp.screenBrightness = birghtness / 255f;
        window.setAttributes(lp);
    }
   
    public static int getCurrentNetworkStatus(){
    	int type = getNetworkType();
    	Log.i(GameView.TAG, "getCurrentNetworkStatus:"+type);
    	return type;
    }
    
    public static int getMicPermission(){
    	// Returns the fixed MIC_PERMISSION_UNKNOW (1).
    	return MIC_PERMISSION_UNKNOW;
    }
    
    public static int getFrontCameraPermission(){
    	// Returns the fixed FRONT_CAMERA_PERMISSION_UNKNOW (1).
    	return FRONT_CAMERA_PERMISSION_UNKNOW;
    }
    
    public static void dumpProcessMemory(String info){
        
        // JVM figures are converted from bytes to kilobytes by integer division. For example,
        // 268435456 bytes prints as 262144K.
        String freeM  = "[" + "jvm free="  + Integer.valueOf((int)(Runtime.getRuntime().freeMemory()/1024)).toString() + "K" + "]";
        String totalM = "[" + "jvm total=" + Integer.valueOf((int)(Runtime.getRuntime().totalMemory()/1024)).toString() + "K" + "]";
        String maxM   = "[" + "jvm max="   + Integer.valueOf((int)(Runtime.getRuntime().maxMemory()/1024)).toString() + "K" + "]";
        String memResult = maxM + totalM + freeM;
        ActivityManager am = (ActivityManager)instanceTest.getSystemService(Context.ACTIVITY_SERVICE);
        // Per-process Dalvik, native and other memory figures are added only when processID is
        // positive; otherwise only the JVM figures are logged.
        if(instanceTest.processID > 0){
            
            int[] pids = new int[]{instanceTest.processID};
            Debug.MemoryInfo[] pinfos = am.getProcessMemoryInfo(pids);
            memResult += "\n\t{priDalvik="   + Integer.valueOf(pinfos[0].dalvikPrivateDirty).toString() + "K" + "}";
            memResult += "\t{pssDalvik="    + Integer.valueOf(pinfos[0].dalvikPss).toString() + "K" + "}";   
            memResult += "\t{shareDalvik="  + Integer.valueOf(pinfos[0].dalvikSharedDirty).toString() + "K" + "}";   
            memResult += "\n\t{priNative="  + Integer.valueOf(pinfos[0].nativePrivateDirty).toString() + "K" + "}";
            memResult += "\t{pssNative="    + Integer.valueOf(pinfos[0].nativePss).toString() + "K" + "}";   
            memResult += "\t{shareNative="  + Integer.valueOf(pinfos[0].nativeSharedDirty).toString() + "K" + "}";
            memResult += "\n\t{priOther="   + Integer.valueOf(pinfos[0].otherPrivateDirty).toString() + "K" + "}";  
            memResult += "\t{pssOther="     + Integer.valueOf(pinfos[0].otherPss).toString() + "K" + "}";   
            memResult += "\t{shareOther="   + Integer.valueOf(pinfos[0].otherSharedDirty).toString() + "K" + "}";   
            memResult += "\n\t{uss="         + Integer.valueOf(pinfos[0].getTotalPrivateDirty()).toString() + "K" + "}";
            memResult += "\t{pss="          + Integer.valueOf(pinfos[0].getTotalPss()).toString() + "K" + "}";   
            memResult += "\t{rss="          + Integer.valueOf(pinfos[0].getTotalSharedDirty()).toString() + "K" + "}";
            memResult += "\t\t\t\t\t{pss=" + Integer.valueOf(pinfos[0].getTotalPss()).toString() + "K" + "}-"+ info + "\n\n\n"; 
        }        
        
        Log.i(GameView.TAG, info + "-" + memResult);        
    }
    
    public void GetRoleInfo(GameRole role){
        // The role is kept even without a user center, but it is pushed only when one is
        // registered.
        mGameRole = role;
        if (mUserCenter !=null) {
            this.mUserCenter.pushGameRoleInfo(role);
        }
    }
    
    public void BuyStone(int stone,String seqnum, int zid){
        Log.i(GameView.TAG, "MainActivity.BuyStone: stone="+stone + ",seqnum="+seqnum
                +", userName="+this.mUserName
                +", userId="+this.mUserId
                +", nickName="+this.mNickName
                +", zoneid="+zid);   

        if (mSDK != null)
        {
          // The pay state is set only when an SDK exists to take the purchase.
          sPayState = true;
          mSDK.BuyStone(stone, seqnum, zid);
        }
    }
    
    public void JoinPub(String serviceCode, int zid){
        // Only logs the request.
        Log.i(GameView.TAG, "MainActivity.JoinPub: serviceCode="+serviceCode+",zid="+zid);    
    }
    
    
    public void LaunchGameBySDK(TreeMap<String,String> userInfo){
        // Copies the account fields from the SDK's login map. Missing keys read as null.
        mAccessToken = userInfo.get("accessToken");
        mUserName    = userInfo.get("userName");
        mUserId      = userInfo.get("userId");
        mNickName    = userInfo.get("nickName");
        String gameUserId = userInfo.get("gameUserId");
        String dvcInfo = userInfo.get("deviceInfo");
        
        Log.i(GameView.TAG, "MainActivity. LaunchGameBySDK: userName="+this.mUserName
            +", userId="+this.mUserId
            +", nickName="+this.mNickName
            +", gameUserId="+gameUserId); 
        
        setBuglyUserID(mUserId);
        setCrashlyticsUserId(mUserId);
        
        // The engine receives the login only when game user id, token and user name are all
        // present. The device info is passed on its own when present.
        if(gameUserId != null && mAccessToken != null && mUserName != null){
            ModMudEngine.setLoginUserName(gameUserId, mAccessToken, mUserName);
        }
        
        if(dvcInfo != null){
            ModMudEngine.setDeviceInfo(dvcInfo);
        }
        if(!SDEBUGMODE)
              LaunchGame();
    }
    
    public void SDKBack(){
        // When the SDK's Exit returns true, the SDK handles the exit UI. Otherwise a local
        // confirmation dialog appears, whose cancel button does nothing.
        if(mSDK != null && mSDK.Exit()){
            Log.i(GameView.TAG, "onKeyDown mSDK not null");
        }
        else{
            Log.i(GameView.TAG, "onKeyDown mSDK is null");
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
       
            alert.setTitle(GlobalSettings.GetResID("string", "btn_exit"))
            .setMessage(GlobalSettings.GetResID("string", "main_tip_exitgame"))
    
            .setPositiveButton(GlobalSettings.GetResID("string", "btn_exit"),
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    ExitApp();
                }
            })
    
            .setNegativeButton(
            GlobalSettings.GetResID("string", "btn_cancel"),
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
    
            alert.create().show();
        }
    }
    
    public void RestartApp(boolean bChangeUser){
        if (mSDK != null)
        {
            // For example, bChangeUser true gives SDK_START_SWITCH (6), and false gives
            // SDK_START_LOGIN (5). Without an SDK the app quits instead.
            mStartIntent = (bChangeUser) ? SDK_START_SWITCH : SDK_START_LOGIN;
            terminateGame(mStartIntent);
        }
        else
        {
            terminateGame(SDK_EXIT_APP);
        }
    }
    
    //返回强制退出 
    public void ExitApp() {
        
        // Without a user center the game ends at once. With one, showExitPage decides, and a false
        // result keeps the game running.
        if( mUserCenter == null){
            terminateGame(SDK_EXIT_APP);
        }
        else{
            
            boolean bTerminate = mUserCenter.showExitPage(this);
            if( bTerminate ){
                terminateGame(SDK_EXIT_APP);
            }
        }
    }
    
    public void HideInitView(){
        Log.i(GameView.TAG, "MainActivity.HideInitView()");    
        // Safe to call repeatedly: once the view is removed, the field is null and later calls do
        // nothing.
        if(mInitresView != null){
            mMainView.removeView(mInitresView.getView());
            mInitresView.destroy();
            mInitresView = null;
        }             
    }
    
    public GameView GetGameView(){
        return mGameView;
    }
    
    public InitresView GetInitView(){
        return mInitresView;
    }
    
    public void LaunchGame(){
        
        Log.i(GameView.TAG, "MainActivity.LaunchGame()");
        // The init view is kept but switched to its loading state while the game view starts
        // underneath it.
        if(mInitresView != null){
            mInitresView.hideLoginButtons();
            mInitresView.setLoadText();
        }
        // Creates the game view only once. Index 0 places it behind the init view, which stays
        // visible until HideInitView removes it.
        if(mGameView  == null){
          hideNavigationBar();
          mGameView  = new GameView(this);
          mMainView.addView(mGameView, 0);        
        }
        GlobalSettings.mState = GlobalSettings.STATE_LAUNCHGAME;
        onRoleBreakPoint("Game_Start_Run", "");
    }
    
    public void terminateGame(int relogin){
        Log.i(GameView.TAG, "terminateGame" + relogin);
        
        // The init view is always scheduled for removal, whichever exit path follows.
        if(sHandlerMain != null){
              sHandlerMain.sendEmptyMessage(MSG_HIDE_INITVIEW);}    
        
        if(mGameView != null){
            // For SDK_START_SWITCH the game view is not told directly. handleSDKLogout, run for
            // MSG_SDK_LOGOUT_SUCCESS, is the path here that calls onMsgExit with that code.
            if(relogin == SDK_START_SWITCH){
                if (mSDK != null)
                 mSDK.LogoutGame(relogin);
            }else{
                mGameView.onMsgExit(relogin);
            }
        }
        else{
            // With no game view there is nothing to shut down, so the activity finishes and the
            // process exits at once.
            Log.i(GameView.TAG, "terminateGame finish");
            finish();
            System.exit(0);
        }
    }

    public void handleSDKLogout(int relogin){
        Log.i(GameView.TAG, "MainActivity.handleSDKLogout: " + relogin);
        if(mGameView != null){
            mGameView.onMsgExit(relogin);
        }
    }
    
    public void GameViewExit(int relogin){
        Log.i(GameView.TAG, "Receive GameViewExit. relogin:" + relogin);
        
        // 1. 移除GameView
        if(mGameView != null){
            mMainView.removeView(mGameView);
            mGameView = null;
        }
        
        // 2. 退出应用，或重新初始化网络
        if(relogin == SDK_EXIT_APP){
            // Relogin code 0 ends the process. Any other code returns to the init view with
            // networking restarted.
            finish();
            System.exit(0);
        }
        else{
          // A user switch also logs out of the SDK before networking is set up again.
          if(relogin == SDK_START_SWITCH && mSDK != null){
              mSDK.LogoutGame(relogin);
          }
          // Networking and client version are re-initialised for the next session, as in
          // OnBeforeInitresView.
          ModMudEngine.initNetwork();
          ModMudEngine.setClientVersion(GetmChannel(), GlobalSettings.mInnerVersion);      
            
          // 3. 重新创建InitresView
          if(mInitresView == null){
              // Rebuilds the init view only if none exists, inserting it at index 0 like the first
              // time.
              mInitresView = new InitresView(this);
              mMainView.addView(mInitresView.getView(), 0);      
          }
        }
    }
    
    public void setLoginData(TreeMap<String,String> data){
    	// A null map clears the stored data but leaves loginDataFlag unchanged.
    	loginData = data;
    	if(data != null){
            loginDataFlag = true;
    	}
    }
    
    public TreeMap<String,String> getLoginData(){
    	return loginData;
    }
    
    public void GetTencentFriendInfo() {

    }
    
    public void GetTencentMyInfo() {

    }
    
    
    
    public void SnapshotScreen() {
        Log.i(GameView.TAG, "onKeyDown: snapshotScreen.");
        // Goes straight to the game view handler without a null check, so it must only be called
        // once GameView has created it.
        GameView.sHandlerGameView.sendEmptyMessage(MSG_SNAPSHOT);
    }
    
    public void OpenUrl(String url) {
        Log.i(GameView.TAG, "OpenUrl:"+url);
        Intent intent = new Intent(this,WebActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        intent.putExtras(bundle);
        startActivity(intent);
    }
    
    // 测试当前屏幕尺寸，如果符合条件，启动DummyActivity。
    public void VideoStart() {

        // Uses the shorter screen side. For example, 1920x1080 checks 1080 and starts
        // DummyActivity, while 800x480 checks 480 and does nothing.
        Display display = getWindowManager().getDefaultDisplay();
        int displayWidth = display.getWidth();
        int displayHeight = display.getHeight();

        if (displayWidth < displayHeight) {
            displayHeight = displayWidth;
        }

        if (displayHeight > 480) {
            Intent intent = new Intent(this, DummyActivity.class);
            startActivity(intent);
        }
    }
    
    public void SafeSdkS2C(byte[] data, int len){
    }
    
    public void ShowNotSupport(){
        // The dialog offers only an exit button, which goes through ExitApp so the user center can
        // still step in.
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        
        alert.setTitle(GlobalSettings.GetResID("string", "btn_exit"))
        .setMessage(GlobalSettings.GetResID("string", "device_too_old"))
  
        .setPositiveButton(GlobalSettings.GetResID("string", "btn_exit"),
        new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {    
                ExitApp();
            }
        });
    
        alert.create().show();
    }
    
    public void ShowException(String msg){
        // The text passed in is only logged; the dialog always shows the fixed runtime_error
        // string.
        Log.i(GameView.TAG, "assertMsg:"+msg);
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        
        alert.setTitle(GlobalSettings.GetResID("string", "btn_exit"))
        .setMessage(GlobalSettings.GetResID("string", "runtime_error"))
  
        .setPositiveButton(GlobalSettings.GetResID("string", "btn_exit"),
        new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {    
                ExitApp();
            }
        });
    
        alert.create().show();
    }
    
    /** 
     * 按键处理接口
     */
    @Override
    public boolean onKeyDown(int keycode, KeyEvent e) {
    	
        // Returning false reports every key as unhandled. Back goes to the game view as MSG_BACK
        // when its handler exists, otherwise straight to ExitApp.
        Log.i(GameView.TAG, "keycode " + keycode + " is pressed");
        
        if(keycode == KeyEvent.KEYCODE_BACK){
            
            if(GameView.sHandlerGameView != null){
                GameView.sHandlerGameView.sendEmptyMessage(MSG_BACK);
            }
            else{
                ExitApp();
            }
        }
        
        return false;
    }
    
    @Override
    public void showDialog(String pTitle, String pMessage) {
    }
    
    /**
     * MsgHandler's own ids, separate from the MSG_ constants here, because they go to mHandler,
     * not sHandlerMain.
     */
    @Override
    public void showEditTextDialog(String pTitle, String pContent, int pInputMode, int pInputFlag,
            int pReturnType, int pMaxLength) {
        
        // The edit-box parameters travel in one EditBoxMessage so MsgHandler can build the dialog
        // on the main thread.
        Message msg = new Message();
        msg.what = MsgHandler.MSG_SHOW_EDITBOX;
        msg.obj = new MsgHandler.EditBoxMessage(pTitle, pContent, pInputMode, pInputFlag, pReturnType, pMaxLength);
        this.mHandler.sendMessage(msg);
    }
    
    @Override
    public void closeEditTextDialog() {
        Message msg = new Message();
        msg.what = MsgHandler.MSG_CLOSE_EDITBOX;
        msg.obj = null;  
        this.mHandler.sendMessage(msg);
    }
    
    /**
     * Every engine callback in this class goes through here. While no GameView exists, the
     * Runnable is dropped without notice.
     */
    @Override
    public void runOnGLThread(final Runnable pRunnable) {
        if(this.mGameView != null){
            this.mGameView.queueEvent(pRunnable);}
    }

    private class luaStackException extends Exception{
    	public luaStackException(String message){
    		super(message);
    	}
    }        
    
    //SDK相关
	public String GetGamePlatform() {
		// Prefers the SDK's configured channel. Without an SDK it falls back to the channel read
		// from the manifest.
		return (mSDK != null) ? mSDK.getCfgChannel() : GlobalSettings.mChannel;
	}
    
	public String GetmChannel() {
		// Prefers the SDK's current channel, which is what client version setup and the server
		// list request send.
		return (mSDK != null) ? mSDK.getCurChannel() : GlobalSettings.mChannel;
	}
       
    //Crashlytics
    public static void setCrashlyticsUserId(String userId){
        // Tags later crash reports with this user id. A null id is passed through unchanged.
        Crashlytics.setUserIdentifier(userId);
        Log.d(GameView.TAG ,"setCrashlyticsUserId:" + userId);
    }
    
    public static void setBuglyUserID(String userId){
        // Only logs the id.
        Log.d(GameView.TAG ,"setBuglyUserID:" + userId);
    }
    
    //    云娃Logout
    public static void fenberixSdkLogout(){
        Log.d(GameView.TAG, "fenberixSdkLogout");
        // Destroys the real-time voice instance. Mic calls are ignored only while sYayaChatLoginOK
        // is false, which this does not clear.
        YayaRTV.getInstance().destroy();
    }
    
    /**
     * voice
     */
    public String getVoiceFolder(){
        // For example, resource dir "/x" gives "/x/voice/", the folder where voice recordings are
        // written.
        return InitresView.getResDir()+ File.separator + "voice" + File.separator;
    }
    
    public boolean createVoiceFolder(){
        // Returns true when the folder already exists; otherwise returns whether mkdirs created
        // it.
        String path = getVoiceFolder();
        Log.i(GameView.TAG, "createFolder:"+path);
        File file=new File(path);
        if (file.exists()) {
            return true;
        }else{
            return file.mkdirs();
        }
    }

    public static int startVoiceRecord() {
        // Clears any earlier stop flag so a new recording is not treated as already kept.
        stopRecord = false;
        String path = instanceTest.getVoiceFolder();
        boolean bStatrt = YayaLiteIM.getInstance().startVoiceRecord(path, instanceTest);
        if (bStatrt){
            Log.d(GameView.TAG ,"Start voice record");
        }
        
        //编号规则：0 如果录音正常启动并开始录音  1 如果录音启动失败
        return (!bStatrt) ? 1 : 0;
    }
    
    public static void stopVoiceRecord(boolean cancel){
        // Stopping with cancel false marks the recording to be reported when onRecordFinish
        // arrives; cancel true discards it.
        stopRecord = !cancel;
        YayaLiteIM.getInstance().stopVoiceRecord();
        Log.d(GameView.TAG ,"Stop voice record");
    }
    
    public static void playVoiceRecord(String url) {
        Log.d(GameView.TAG, "playVoiceRecord,url:" + url);
        // This activity is the PlayListener, so start, finish and error callbacks come back to the
        // methods below.
        YayaLiteIM.getInstance().startPlayVoiceByUrl(url, null, instanceTest);
    }
    
    public static void stopPlayVoiceRecord() {
        Log.d(GameView.TAG, "stop play voice record");
        YayaLiteIM.getInstance().stopPlayVoice();
        // The engine is notified right away on the calling thread, not through the GL queue.
        ModMudEngine.onVoiceRecordFinishPlay();
    }
    
    //增加本地消息推送
	public static void setPushServiceData(String jsonString){
        // Handled on the main thread by handleSetPushServiceData.
        Log.i(GameView.TAG, "setPushServiceData");
        Message msg = new Message();
        msg.what = MSG_PUSH_SERVICE;
        msg.obj = jsonString;
        sHandlerMain.sendMessage(msg);
    }
    
    public void handleSetPushServiceData(String jsonString) throws JSONException{
        Log.i(GameView.TAG, "handleSetPushServiceData:"+jsonString);
        
        // 首先关闭先前开启的推送
        stopMessageService();
        
        // The running service is stopped first, so a null or empty string simply cancels all local
        // notifications.
        if(jsonString == null || jsonString.isEmpty() ){
            return;
        }
        // Parsing errors throw JSONException to MainHandler, which logs them. The service is
        // started and the JSON saved only when parsing returns a list.
        ArrayList<LocalNotification> list = getNotificationList(jsonString);
        if(list != null){
            startMessageService(list);
            
            // 写入文件
            InitresView.writePushService(jsonString);
        }
    }
    
    //获取本地推送消息队列 
    public static ArrayList<LocalNotification> getNotificationList(String jsonString) throws JSONException{
        
        // Expects an array of objects such as
        // {"name":"T","desc":"D","days":1,"times":[{"h":20,"m":30}]}. Each becomes one
        // LocalNotification at 20:30, and only the first entry of "times" is used. A missing key
        // throws JSONException.
        ArrayList<LocalNotification> array = new ArrayList<LocalNotification>();
    
        JSONArray jsonArray = new JSONArray(jsonString);
        for (int i = 0; i < jsonArray.length(); i++){
            
            JSONObject obj = (JSONObject)jsonArray.get(i);
            if(obj == null){
                array = null;
                return array;
            }
            
            String title = obj.getString("name");
            String msg   = obj.getString("desc");
            int    days  = obj.getInt("days");    
            JSONArray times = (JSONArray)obj.get("times");
            JSONObject timesObj = (JSONObject)times.get(0);
            int hour = timesObj.getInt("h");
            int min  = timesObj.getInt("m");
            array.add(new LocalNotification(hour, min, 0, title, msg, days));
        }
        
        Log.i(GameView.TAG, "LocalNotification list size = " + array.size());
        
        return array;
    }
    
    //开启消息推送服务 
    public void startMessageService(ArrayList<LocalNotification> taskList) {
        // An empty list starts nothing. Since the caller stopped the service first, no
        // notifications remain.
        if(taskList.size() != 0){
            Intent startIntent = new Intent(this, MessageService.class);
            startIntent.putExtra("LocalNotificationList", taskList);  
            startService(startIntent);
        }        
    }
      
    //停止消息推送服务 
    public void stopMessageService() {
        // Stops the notification service with an intent for the same component.
        Intent stopIntent = new Intent(this, MessageService.class);
        stopService(stopIntent);
    }      
    
    /**
     * Recording errors are not reported to the engine.
     */
    @Override
    public void onRecordException(int code, String msg) {
    }
    
    /**
     * Reports a recording only when it was stopped without cancel and lasted at least 1000 ms; for
     * example, an 850 ms clip is dropped. A returned URL is sent straight to the engine; otherwise
     * the file is uploaded and its file id is reported. Upload failure is ignored.
     */
    @Override
    public void onRecordFinish(String filePath, final long voiceDuration, final String url, String text) {
        Log.d(GameView.TAG, "onRecordFinish");
        if(stopRecord && voiceDuration >= 1000){
            
            final int length = (int)voiceDuration;
            
            if(url != null) {
                runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        ModMudEngine.onVoiceRecordCreated(url, length);
                    }
                });
            } else {
                YayaLiteIM.getInstance().uploadVoiceMessage(filePath,
                        new LiteIm.UploadVoiceMessageCallback() {
                    
                    @Override
                    public void onUploadVoiceMessageSuccess(final UploadFileRespInfo info) {
                        Log.d(GameView.TAG, "onUploadVoiceMessageSuccess");
                        MainActivity.this.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                ModMudEngine.onVoiceRecordCreated(info.getFile_id(), length);
                            }
                        });
                    }
                    
                    @Override
                    public void onUploadVoiceMessageFail(int arg0, String arg1) {
                    }
                });
            }
        }
        
        // Reset on every finish, so a flag never carries over to the next recording.
        stopRecord = false;
    }
        
    @Override
    public void onRecordStart() { 
    }
    
    /**
     * Playback end and playback errors both send the same finish event to the engine, so the game
     * always leaves its playing state.
     */
    @Override
    public void onPlayComplete() {
        Log.d(GameView.TAG, "MessageType.IM_RECORD_FINISHPLAY_RESP");
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                ModMudEngine.onVoiceRecordFinishPlay();
            }
        });
    }
    
    @Override
    public void onPlayException(int code, String msg) {
        Log.i(GameView.TAG, "onPlayException");
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                ModMudEngine.onVoiceRecordFinishPlay();
            }
        });
    }
    
    /**
     * Playback start is forwarded on the GL thread like the other voice events.
     */
    @Override
    public void onPlayStart() {
        Log.i(GameView.TAG, "onPlayStart");
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                ModMudEngine.onVoiceRecordStartPlay();
            }
        });
    }
    //Yaya Chat
    public static void YayaChatEnterRoom(String roomid){
        // Called without a login guard; the flag that unlocks the other YayaChat helpers is set
        // only when onLoginResp arrives.
        YayaRTV.getInstance().login(roomid);
    }

    public static void YayaChatLeaveRoom(){
        // These room helpers do nothing until the login response has set sYayaChatLoginOK.
        if(sYayaChatLoginOK){
            YayaRTV.getInstance().logout();
        }
    }
 
    public static void YayaStartSpeak(){
        if(sYayaChatLoginOK){
            YayaRTV.getInstance().micUp();
        }
    }
    
    public static void YayaStopSpeak(){
        if(sYayaChatLoginOK){
            YayaRTV.getInstance().micDown();
        }
    }
    
    public static void YayaPauseLesten(){
        if(sYayaChatLoginOK){
            YayaRTV.getInstance().pausePlay();
        }
    }    
    
    public static void YayaResumeLesten(){
        if(sYayaChatLoginOK){
            YayaRTV.getInstance().resumePlay();
        }
    }
    
    //分享结果回调
    private void onShareCallback(final int errorCode){
        // Every share listener outcome (fail, complete, cancel) sends only its code to the engine
        // on the GL thread.
        runOnGLThread(new Runnable() {
            
            @Override
            public void run() {
                ModMudEngine.onShareResultCallBack(errorCode);
            }
        });
    }
    
    //二维码分享
    public void onShareScreenSnapshotWithQRCode(String filePath){
        // The QR code is placed by the screenshot's pixel size. x = offsetX × width, and y = (1 −
        // offsetY) × height − size. For example, 1920x1080 with offsets 0.1 and 0.2 and size 200
        // gives x 192 and y 664. A file that is not a PNG shares nothing and sends no callback.
        String product_id = mSDK.getGameId();
        String channelid = mSDK.getCurChannel();
        String bg_img_local_path = filePath;
        String taskid = qrShareTaskID;
        int size = qrSize;
        int r = qrRed;
        int g = qrGreen;
        int b = qrBlue;
        boolean isShowbg = qrIsShowBg;
        
        int[] widthAndheight = getPngWidthAndHeight(filePath);
        if(widthAndheight != null){
            Log.i(GameView.TAG, "png Width" + widthAndheight[0] + "png height" + widthAndheight[1]);
            int x = (int)(qrOffsetX * widthAndheight[0]);
            int y = (int)((1-qrOffsetY) * widthAndheight[1] - size);
            Log.i(GameView.TAG, "qrOffsetX "+qrOffsetX +"qrOffsetY "+qrOffsetY);
            Log.i(GameView.TAG, "qrposition x "+x +"qrposition y "+y);
            ShareListener listener = new ShareListener(){
                
                @Override
                public void fail(int code, String msg) {
                    onShareCallback(code);
                }
                
                @Override
                public void complete(int code, String msg) {
                    onShareCallback(code);
                }
                
                @Override
                public void cancle(int code, String msg) {
                    onShareCallback(code);
                }
            };
            LtsSdkInterface.getInstance().SharePool_QRCode(product_id, taskid, channelid, bg_img_local_path, size, x, y, r, g, b, isShowbg, listener);
            
            
        }
        
    }
    
    
    //分享截图和文本
    public void onShareScreenSnapShotAndText(String filePath){
        // Title and app name are fixed strings; the description is the text stored by
        // shareScreenSnapShotAndText.
        String title = "热血江湖";
        String desc = sShareText;
        String imglink = filePath;
        String appname = "热血江湖";
        ShareListener listener = new ShareListener(){
            
            @Override
            public void fail(int code, String msg) {
                onShareCallback(code);
            }
            
            @Override
            public void complete(int code, String msg) {
                onShareCallback(code);
            }
            
            @Override
            public void cancle(int code, String msg) {
                onShareCallback(code);
            }
        };
        
        LtsSdkInterface.getInstance().ShareImage(title, desc, imglink, appname, listener);
    }
    
    //分享taskID
    public void onShareTaskID(String taskID){
        // Shares by task id alone, passing nulls for the title, content and image fields.
        String product_id = mSDK.getGameId();
        String channelid = mSDK.getCurChannel();
        ShareListener listener = new ShareListener(){
            
            @Override
            public void fail(int code, String msg) {
                onShareCallback(code);
            }
            
            @Override
            public void complete(int code, String msg) {
                onShareCallback(code);
            }
            
            @Override
            public void cancle(int code, String msg) {
                onShareCallback(code);
            }
        };
        
       LtsSdkInterface.getInstance().SharePool(product_id,taskID, channelid, null, null, null, listener);

    }
    
    //分享taskID、title、content
    public void onShareTaskIDWithTitleAndContent(String taskID,String title,String content){
        // Same task share with a title and content, but still without an image.
        String product_id = mSDK.getGameId();
        String channelid = mSDK.getCurChannel();
        ShareListener listener = new ShareListener(){
            
            @Override
            public void fail(int code, String msg) {
                onShareCallback(code);
            }
            
            @Override
            public void complete(int code, String msg) {
                onShareCallback(code);
            }
            
            @Override
            public void cancle(int code, String msg) {
                onShareCallback(code);
            }
        };
        LtsSdkInterface.getInstance().SharePool(product_id, taskID, channelid, title, content, null, listener);
    }
    
    public void reGetAnnouncement(){
        // Downloads the announcement inside a Runnable on the GL queue, so nothing runs while no
        // GameView exists. The URL is the config path with channel and version, or mAnnounceUrl
        // when that override is enabled. On success the body goes into sAnnouncement, and a done
        // message starts the main-thread, then GL-thread notification.
        Log.i(GameView.TAG, "runnable -> reGetAnnouncement");
        final MainActivity activity = this;
        this.runOnGLThread(new Runnable(){
            public void run() {
                
                InputStream is = null;
                HttpURLConnection conn = null;
                try {
                    
                    String srcFile  = GlobalSettings.GetCfgPath()+ GlobalSettings.mAnnouncementFile + "?channel=" + activity.GetGamePlatform() + "&version=" + GlobalSettings.mInnerVersion;
                    if (GlobalSettings.mUseAnnounceUrl)
                        srcFile = GlobalSettings.mAnnounceUrl;
                    Log.i(GameView.TAG, "re get Announcement file:" + srcFile);
                     URL url = new URL(srcFile);
                     conn = (HttpURLConnection) url.openConnection();
                     conn.setRequestProperty("User-Agent", "PacificHttpClient");                      
                     conn.setRequestProperty("RANGE", "bytes=" + 0 + "-");
                     conn.setRequestProperty("Accept-Encoding", "identity");
                     conn.setConnectTimeout(10000);
                     conn.setReadTimeout(20000);
                     
                     int totalSize = conn.getContentLength();
                     if (conn.getResponseCode() == 404){
                         throw new Exception("404 Error!");    
                     }                      
                     
                     is = conn.getInputStream();                      
                     byte[] data = new byte[4096];
                     ByteArrayOutputStream os = new ByteArrayOutputStream();
                     int readnum = 0;
                     int curSize = 0;                        
                     do {                              
                         readnum = is.read(data, 0, 4096);                              
                         if (readnum == 0 || readnum == -1) {                                  
                             break;                                
                         }
                         
                         os.write(data, 0, readnum);                                
                         curSize += readnum;                                
                         
                     } while (curSize != totalSize);                        
                     
                     // A body counts only when fully read or when the length is unknown. For
                     // example, with length 5000, reads of 4096 and 904 are accepted, but a stream
                     // ending at 3000 is discarded.
                     if ((curSize == totalSize)|| (totalSize <= 0)) {
                         sAnnouncement = new String(os.toByteArray());
                         Log.i(GameView.TAG, "ReAnnouncement:" + sAnnouncement);
                        
                         //通知获取公告完成
                         Message msg = new Message();
                         msg.what = MSG_RE_GET_ANNOUNCEMENT_DONE;
                         sHandlerMain.sendMessage(msg);

                     }
                } 
                catch (Exception e) {
                    Log.i(GameView.TAG, "get ReAnnouncement failed. " + e.toString());
                } 
                finally {
                    try {
                        if (is != null)
                            is.close();
                        if (conn != null)
                            conn.disconnect();
                    } catch (Exception e) {
                    }
                }
	        }
        });
    }
    
    public void reGetServerList(){
        // Fetches the server list on the GL queue into a new ServerList. The static list is
        // replaced only after parse succeeds, so any failure keeps the previous list.
        Log.i(GameView.TAG, "runnable -> reGetServerList");
        final MainActivity activity = this;
        this.runOnGLThread(new Runnable(){
            public void run() {
                
                InputStream is = null;
                HttpURLConnection conn = null;
                ServerList m_serverList = new  ServerList();
                
                try {
                    
                    String srcFile =  GlobalSettings.GetCfgPath()+ GlobalSettings.mServerListFile+"?channel="+activity.GetGamePlatform()+"&version="+GlobalSettings.mInnerVersion;
                    Log.i(GameView.TAG, "ServerList file " + srcFile);
                    
                    URL url = new URL(srcFile);
                    conn = (HttpURLConnection) url.openConnection();
    
                    conn.setRequestProperty("User-Agent", "PacificHttpClient");
                    conn.setRequestProperty("RANGE", "bytes=" + 0 + "-");
                    conn.setRequestProperty("Accept-Encoding", "identity");
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(20000);
                    int totalSize = conn.getContentLength();
                    if (conn.getResponseCode() == 404) {
                      throw new Exception("404 Error!");
                    }
    
                    is = conn.getInputStream();
                    byte[] data = new byte[4096];
                    ByteArrayOutputStream os = new ByteArrayOutputStream();
                    int readnum = 0;
                    int curSize = 0; 
                    do{
                        readnum = is.read(data, 0, 4096);
                        if (readnum == 0|| readnum == -1)
                            break;
                        os.write(data, 0, readnum);
                        curSize += readnum;
                    } while (curSize != totalSize);
                    
                    if ((curSize == totalSize)|| (totalSize <= 0)) {
                        
                        if(m_serverList.parse(new String(os.toByteArray()))){
                            String versionMajor = m_serverList.versionMajor;
                            String versionInner = m_serverList.versionInner;
                            // A parse that succeeds with no entries makes get(0) throw. The catch
                            // logs it and the old list stays.
                            String m_ip = m_serverList.serverList.get(0).m_ip;
                            String m_port = m_serverList.serverList.get(0).m_port;
                            m_serverList.dump();
                            
                            // A single reference assignment switches the getters to the new list.
                            sServerList = m_serverList;
                            
                            Message msg = new Message();
                            msg.what = MSG_RE_GET_SERVERLIST_DONE;
                            sHandlerMain.sendMessage(msg);
                        }
                    }
                } 
                catch (Exception e) {
                    Log.i(GameView.TAG, "re get ServerList failed. " + e.toString());
                } 
                finally {
                    try {
                        if (is != null)
                            is.close();
                        if (conn != null)
                            conn.disconnect();
                    } catch (Exception e) {
                    }
                }
	        }
        });
    }
    
    public static void setFPSLimit(int fps){
    	Log.i(GameView.TAG, "setFPSLimit "+fps);
    	GameView.setFPSLimitValue(fps);
    }
    
    //获取PNG图片的宽和高
    public int[] getPngWidthAndHeight(String fileName) { 
    	// Reads the first 24 bytes of a PNG: the 8-byte signature, the IHDR length (13) and type,
    	// then width and height as big-endian ints at offsets 16 and 20. Returns {width, height},
    	// or null when the file cannot be opened, reads nothing, or does not start with that
    	// header.
    	Log.i(GameView.TAG, "enter getPngWidthAndHeight");
    	int[] arrayofWidthAndHeight = new int[2];
    	
    	InputStream is;
		try {
			is = new BufferedInputStream(new FileInputStream(fileName));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Log.i(GameView.TAG, "getPngFileError"+e.toString());
			return null;
		}
    	
	    byte pngData[] = new byte[24];
	    int readnum = 0;
		try {
			// A single read may return fewer than 24 bytes; the unread tail stays zero, which can
			// give zero dimensions.
			readnum = is.read(pngData, 0, 24);
		} catch (IOException e) {
			e.printStackTrace();
			Log.i(GameView.TAG, "readDataError"+e.toString()); 
		}                              
		try {
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	    if (readnum == 0 || readnum == -1) {  
	    	return null;
	    }
	    
	    byte pngData4[] = new byte[4];
	    byte pngData8[] = new byte[4];
	    byte pngData12[] = new byte[4];
	    byte pngData16[] = new byte[4];
	    
	    System.arraycopy(pngData, 0, pngData4, 0, 4);
	    System.arraycopy(pngData, 4, pngData8, 0, 4);
	    System.arraycopy(pngData, 8, pngData12, 0, 4);
	    System.arraycopy(pngData, 12, pngData16, 0, 4);
	 
	    // ByteBuffer reads big-endian by default, matching PNG byte order. For example, the bytes
	    // 00 00 07 80 read as 1920.
	    int pngByte1 = ByteBuffer.wrap(pngData4).getInt();
	    int pngByte2 = ByteBuffer.wrap(pngData8).getInt();
	    int pngByte3 = ByteBuffer.wrap(pngData12).getInt();
	    int pngByte4 = ByteBuffer.wrap(pngData16).getInt();
	    
	    // PNG signature followed by the IHDR chunk header
	    if(pngByte1 == 0x89504E47&&pngByte2 ==0x0D0A1A0A&&pngByte3 == 0x0D&&pngByte4 == 0X49484452){
	    	 byte[] byteOfWidth = new byte[4];
			 byte[] byteOfHeight = new byte[4];
			 System.arraycopy(pngData, 16, byteOfWidth, 0, 4);
			 System.arraycopy(pngData, 20, byteOfHeight, 0, 4);
	    	 arrayofWidthAndHeight[0] = ByteBuffer.wrap(byteOfWidth).getInt();
	    	 arrayofWidthAndHeight[1] = ByteBuffer.wrap(byteOfHeight).getInt();
	    } else {
	    	Log.i(GameView.TAG, "not PngFile");
	    	arrayofWidthAndHeight = null;
	    }
    	
		return arrayofWidthAndHeight;
    } 

    /**
     * Holds the activity weakly so queued messages do not keep a destroyed activity alive. It is
     * created in onCreate, so it runs on the main thread's looper.
     */
    static class MainHandler extends Handler {
        private WeakReference<MainActivity> m_wref;

        public MainHandler(MainActivity activity) {
            m_wref = new WeakReference<MainActivity>(activity);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive after the activity has been collected are dropped.
            MainActivity hardref = m_wref.get();
            if (hardref == null) {
                return;
            }
            switch (msg.what) {
                case MSG_SHOW_GAMEVIEW:
                    hardref.LaunchGame();
                    break;
                case MSG_HIDE_INITVIEW:
                    hardref.HideInitView();
                    break;
                case MSG_EXIT_APP:
                    // When the SDK's Exit returns true, the SDK handles the exit. Otherwise, or
                    // with no SDK, ExitApp runs.
                    if (mSDK != null) {
                        if (!mSDK.Exit()) {
                            Log.i(GameView.TAG, "MSG_EXIT_APP mSDK != null");
                            hardref.ExitApp();
                        }
                    } else {
                        Log.i(GameView.TAG, "MSG_EXIT_APP mSDK == null");
                        hardref.ExitApp();
                    }
                    break;
                case MSG_SDK_BACK:
                    hardref.SDKBack();
                    break;
                case MSG_RESTART_APP:
                    hardref.RestartApp(msg.arg1 == 1);
                    break;
                case MSG_PAYMENT: {
                    int stone = msg.arg1;
                    int zid = msg.arg2;
                    String seqnum = (String) msg.obj;
                    hardref.BuyStone(stone, seqnum, zid);
                    break;
                }
                case MSG_JOINPUB: {
                    int zid = msg.arg1;
                    String serviceCode = (String) msg.obj;
                    hardref.JoinPub(serviceCode, zid);
                    break;
                }
                case MSG_OPENURL:
                    hardref.OpenUrl((String) msg.obj);
                    break;
                case SDKMSG_STARTGAME: {
                    TreeMap<String, String> data = (TreeMap<String, String>) msg.obj;
                    hardref.LaunchGameBySDK(data);
                    // The user center is created and shown only when no login data was stored
                    // since the last start, and the flag is then cleared for the next start.
                    if (!loginDataFlag && hardref.mUserCenter != null) {
                        hardref.mUserCenter.create(hardref);
                        hardref.mUserCenter.show();
                    }
                    loginDataFlag = false;
                    break;
                }
                case SDKMSG_REG_USERCENTER:
                    // Registers the user center; later lifecycle calls then show, hide and destroy
                    // it.
                    hardref.mUserCenter = (IUserCenter) msg.obj;
                    break;
                case MSG_ROLEINFO:
                    hardref.GetRoleInfo((GameRole) msg.obj);
                    break;
                case MSG_FRIENDINFO:
                    hardref.GetTencentFriendInfo();
                    break;
                case MSG_MYINFO:
                    hardref.GetTencentMyInfo();
                    break;
                case MSG_LAUNCH:
                    hardref.LaunchGame();
                    break;
                case MSG_LEAVE_SPLASH:
                    hardref.LeaveSplashView();
                    break;
                case MSG_NOT_SUPPORT:
                    hardref.ShowNotSupport();
                    break;
                case MSG_SHOW_EXCEPTION:
                    hardref.ShowException((String) msg.obj);
                    break;
                case MSG_VIDEO_START:
                    hardref.VideoStart();
                    break;
                case MSG_SAFESDK_S2C:
                    hardref.SafeSdkS2C((byte[]) msg.obj, msg.arg1);
                    break;
                case MSG_GAMEVIEW_EXIT:
                    hardref.GameViewExit(msg.arg1);
                    break;
                case MSG_SNAP_SHOT_COPY:
                    hardref.copySnapShot((String) msg.obj);
                    break;
                case MSG_PUSH_SERVICE:
                    try {
                        hardref.handleSetPushServiceData((String) msg.obj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case MSG_RE_GET_SERVERLIST:
                    hardref.reGetServerList();
                    break;
                case MSG_RE_GET_ANNOUNCEMENT:
                    hardref.reGetAnnouncement();
                    break;
                case MSG_RE_GET_ANNOUNCEMENT_DONE:
                    hardref.onReGetAnnouncementDone();
                    break;
                case MSG_RE_GET_SERVERLIST_DONE:
                    hardref.onReGetServerlistDone();
                    break;
                case MSG_SHARE_SNAPSHOT:
                    hardref.onShareScreenSnapShotAndText((String) msg.obj);
                    break;
                case MSG_SHARE_QRIMAGE:
                    hardref.onShareScreenSnapshotWithQRCode((String) msg.obj);
                    break;
                case MSG_SHARE_TASKID:
                    hardref.onShareTaskID((String) msg.obj);
                    break;
                case MSG_SHARE_TITLEANDCONTENT: {
                    HashMap<String, String> params = (HashMap<String, String>) msg.obj;
                    hardref.onShareTaskIDWithTitleAndContent(params.get("taskID"), params.get("title"),
                            params.get("content"));
                    break;
                }
                case MSG_SDK_LOGOUT_SUCCESS:
                    // The relogin code arrives boxed in obj, so the sender must put an Integer
                    // there.
                    hardref.handleSDKLogout((Integer) msg.obj);
                    break;
                case MSG_SET_SCREEN_BRIGHTNESS:
                    hardref.handleSetScreenBrightness(msg.arg1);
                    break;
                default:
                    break;
            }
        }
    }

}
