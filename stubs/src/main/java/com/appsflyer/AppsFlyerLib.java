// Stand-in for the AppsFlyer attribution SDK (the one Maven Central serves lacks startTracking,
// reportTrackSession and setGCMProjectNumber): no tracking service here, it keeps what it is given.
package com.appsflyer;

import android.app.Application;
import android.content.Context;

public class AppsFlyerLib {
    private static final AppsFlyerLib sInstance = new AppsFlyerLib();
    public String mGCMProjectNumber, mImei, mAndroidId, mCustomerUserId, mDevKey;
    public int mSessions;

    public static AppsFlyerLib getInstance() {
        return sInstance;
    }

    public void setGCMProjectNumber(String number) { mGCMProjectNumber = number; }
    public void setImeiData(String imei) { mImei = imei; }
    public void setAndroidIdData(String androidId) { mAndroidId = androidId; }
    public void setCustomerUserId(String id) { mCustomerUserId = id; }
    public void reportTrackSession(Context context) { mSessions++; }
    public void startTracking(Application application, String devKey) { mDevKey = devKey; }
}
