// Stand-in for the voice SDK's login init (no voice account server here): keeps the app and its id.
package com.fenberix.im.sdk.lib;

import android.app.Application;

import com.yaya.sdk.MLog;

public class YvLoginInit {
    static Application sApplication;
    static String sAppId;

    public static void initApplicationOnCreate(Application application, String appId) {
        sApplication = application;
        sAppId = appId;
        MLog.d("YvLoginInit", "initApplicationOnCreate appId:" + appId);
    }
}
