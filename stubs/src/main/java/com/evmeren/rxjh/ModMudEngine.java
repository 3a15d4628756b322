// Stand-in for the game's native engine (libModMud through JNI): it renders nothing and talks to no
// game server. Each entry point keeps what it is given, so the app runs and a test can read it.
package com.evmeren.rxjh;

public class ModMudEngine {
    // network, version and login
    public static volatile int sNetworkInits = 0;
    public static volatile String sChannel;
    public static volatile int sInnerVersion;
    public static volatile String sGameUserId, sToken, sUserName, sDeviceInfo;
    // resource update: progress in 1/1000, reached by steps of 250 per check
    public static volatile String sUpdateCfgServer, sUpdateSrcFile, sUpdateCdnServer, sUpdateResURL, sUpdateResDir;
    public static volatile int sUpdateCfgPort, sUpdateCdnPort;
    public static volatile boolean sUpdateHttps;
    private static volatile int sUpdateProgress = -1;
    // the role the game is playing (set by the game server in the real engine)
    public static volatile String sRoleId = "", sRoleName = "", sRoleServerName = "", sRoleGuildName = "";
    public static volatile int sRoleLevel, sRoleServerId, sRoleVip, sRoleYuanbao;
    // device and input events
    public static volatile int sBatteryLevel = -1, sBatteryState = -1, sNetworkChanges = 0;
    public static volatile int sJoyKeyAction, sJoyKeyCode;
    public static volatile float sJoyX, sJoyY;
    // game view messages
    public static volatile boolean sPaused = false, sInputViewShown = false;
    public static volatile int sPayState, sImeHeight, sSnapshots, sBackKeys, sFPSLimit, sExits;
    // callbacks
    public static volatile int sAnnouncementDone, sServerlistDone, sShareResult = Integer.MIN_VALUE;
    public static volatile String sVoiceUrl;
    public static volatile int sVoiceLength;
    public static volatile boolean sVoicePlaying = false, sSpeaking = false;
    public static volatile int sSpeakResult;

    public static void initNetwork() { sNetworkInits++; }
    public static void setClientVersion(String channel, int innerVersion) { sChannel = channel; sInnerVersion = innerVersion; }
    public static void setLoginUserName(String gameUserId, String token, String userName) {
        sGameUserId = gameUserId; sToken = token; sUserName = userName;
    }
    public static void setDeviceInfo(String info) { sDeviceInfo = info; }

    public static void startUpdateRes(boolean https, String cfgServer, int cfgPort, String srcFile,
            String cdnServer, int cdnPort, String resURL, String resDir) {
        sUpdateHttps = https; sUpdateCfgServer = cfgServer; sUpdateCfgPort = cfgPort; sUpdateSrcFile = srcFile;
        sUpdateCdnServer = cdnServer; sUpdateCdnPort = cdnPort; sUpdateResURL = resURL; sUpdateResDir = resDir;
        sUpdateProgress = 0;
    }
    public static synchronized int checkUpdateProgress() {
        if (sUpdateProgress >= 0 && sUpdateProgress < 1000) sUpdateProgress += 250;
        return sUpdateProgress;
    }
    /** Nothing to download here: 0 bytes once an update started, -1 before. */
    public static int getUpdateContentSize() { return sUpdateProgress < 0 ? -1 : 0; }

    public static String getRoleInfoId() { return sRoleId; }
    public static int getRoleInfoLevel() { return sRoleLevel; }
    public static String getRoleInfoName() { return sRoleName; }
    public static int getRoleInfoServerId() { return sRoleServerId; }
    public static String getRoleInfoServerName() { return sRoleServerName; }
    public static int getRoleInfoVip() { return sRoleVip; }
    public static int getRoleInfoYuanbao() { return sRoleYuanbao; }
    public static String getRoleInfoGuildName() { return sRoleGuildName; }

    public static void onDeviceBatteryChanged(int level) { sBatteryLevel = level; }
    public static void onDeviceBatteryStateChange(int state) { sBatteryState = state; }
    public static void onDeviceNetworkChanged() { sNetworkChanges++; }
    public static void onJoyKeyEvent(int action, int keyCode) { sJoyKeyAction = action; sJoyKeyCode = keyCode; }
    public static void onJoyStickEvent(float x, float y) { sJoyX = x; sJoyY = y; }

    public static void onPause(int payState) { sPaused = true; sPayState = payState; }
    public static void onResume(int payState) { sPaused = false; sPayState = payState; }
    public static void onIMEHeightChanged(int height) { sImeHeight = height; }
    public static void onInputViewShown(boolean shown) { sInputViewShown = shown; }
    public static void snapshot() { sSnapshots++; }
    public static void onBackKey() { sBackKeys++; }
    public static void setFPSLimit(int fps) { sFPSLimit = fps; }
    public static void onExit() { sExits++; sPaused = false; }

    public static void onReGetAnnouncementDone() { sAnnouncementDone++; }
    public static void onReGetServerlistDone() { sServerlistDone++; }
    public static void onShareResultCallBack(int code) { sShareResult = code; }
    public static void onVoiceRecordCreated(String url, int length) { sVoiceUrl = url; sVoiceLength = length; }
    public static void onVoiceRecordStartPlay() { sVoicePlaying = true; }
    public static void onVoiceRecordFinishPlay() { sVoicePlaying = false; }
    public static void onYayaStartSpeak(int result) { sSpeaking = true; sSpeakResult = result; }
    public static void onYayaStopSpeak() { sSpeaking = false; }
}
