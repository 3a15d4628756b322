/*
 * Static holders for the ad and version parameters; nothing in this class sets them.
 */
package com.talsaren.android.ad;

/**
 * 广告参数：数据库里的默认值由 TalsaRenHandlerManage 101/102/104 读入
 */
public class TalsaRenAdstrack {
	public static String latest_version;
	public static String devKey;
	public static String googleApiKey;
	public static String AppId;
	public static String AppSignature;
	public static String inmobi_AppId;
}
