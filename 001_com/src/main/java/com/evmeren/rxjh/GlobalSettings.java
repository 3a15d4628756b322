package com.evmeren.rxjh;

import android.util.Log;

/**
 * Static settings of the client. MainActivity.onCreate fills the servers, ports and dirs from the
 * manifest's meta-data; the file names are fixed.
 */
public class GlobalSettings {
	public static final int STATE_UPDATE_RES = 1;
	public static final int STATE_LOGIN = 2;
	public static final int STATE_LAUNCHGAME = 3;
	public static int mState = 0;

	public static String fenberix_apiId;
	public static String mChannel;
	public static int mInnerVersion;
	public static String mAndroidVersion;
	// Set from getPackageName() in onCreate; the default lets MessageService find its icon alone.
	public static String RClassName = "com.evmeren.rxjh.R$";

	public static String mAssertServer;
	public static int mAssertPort;
	public static int mHttpsAssertPort;

	public static String mCdnServer;
	public static String mCdnServer1;
	public static String mCdnServer2;
	public static String mCdnServer3;
	public static String mCdnDir;
	public static String mCdnKdistDir;
	public static int mCdnPort;
	public static int mHttpsCdnPort;

	public static String mCfgServer;
	public static String mCfgServer1;
	public static String mCfgServer2;
	public static String mCfgServer3;
	public static String mCfgDir;
	public static int mCfgPort;
	public static int mHttpsCfgPort;

	public static String mAnnounceUrl;
	public static boolean mUseAnnounceUrl = false;
	public static boolean mUseHttps = false;

	// Files on the cfg server (under mCfgDir) and the CDN's resource package.
	public static String mVersionFile = "version.txt";
	public static String mAnnouncementFile = "announcement.txt";
	public static String mServerListFile = "serverlist.txt";
	public static String mObbFilename = "obb.zip";

	// The game server picked from the server list.
	public static String mGameServer;
	public static int mGameServerPort;

	/** Resource id by type and name, read from R by reflection; 0 when there is none. */
	public static int GetResID(String type, String name) {
		try {
			return Class.forName(RClassName + type).getField(name).getInt(null);
		} catch (Exception e) {
			Log.e(GameView.TAG, "GetResID " + type + "." + name + " failed. " + e.toString());
			return 0;
		}
	}

	/** The cfg server's directory, e.g. "/cfg/". */
	public static String GetCfgDir() {
		return mCfgDir;
	}

	/** Base URL of the cfg server files, e.g. "http://127.0.0.1:18080/cfg/". */
	public static String GetCfgPath() {
		if (mUseHttps) {
			return "https://" + mCfgServer + ":" + mHttpsCfgPort + GetCfgDir();
		}
		return "http://" + mCfgServer + ":" + mCfgPort + GetCfgDir();
	}
}
