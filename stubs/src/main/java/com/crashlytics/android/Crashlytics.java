// Stand-in for the Crashlytics crash-report kit: no report service here, it keeps the user id.
package com.crashlytics.android;

public class Crashlytics {
    public static String sUserIdentifier;

    public static void setUserIdentifier(String userId) {
        sUserIdentifier = userId;
    }
}
