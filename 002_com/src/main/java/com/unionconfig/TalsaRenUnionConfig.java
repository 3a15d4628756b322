/*
 * Public static, non-final strings, so any caller can read or reassign these names at run time.
 */
package com.unionconfig;

/**
 * unionconfig 表的 segment 与渠道名
 */
public class TalsaRenUnionConfig {
	public static String segment = "ad";
	public static String appsFlyer_channel = "appsflyer";
	public static String chartboost_channel = "chartboost";
	public static String inmobi_channel = "inmobi";
}
