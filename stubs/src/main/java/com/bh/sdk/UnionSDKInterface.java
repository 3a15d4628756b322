/*
 * Stand-in for the union SDK (com.bh.sdk), which is not part of this project: lifecycle hooks (no
 * work to do here) and the game id and channel of its configuration.
 */
package com.bh.sdk;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

public class UnionSDKInterface {
    public static final String GAME_ID = "1";
    public static final String CHANNEL = "ch1";
    private static final UnionSDKInterface sInstance = new UnionSDKInterface();

    public static UnionSDKInterface getInstance() { return sInstance; }

    public String getGameID() { return GAME_ID; }

    public String getCurrChannel() { return CHANNEL; }

    public void onActivityResult(int requestCode, int resultCode, Intent data) { }

    public void onStart() { }

    public void onStop() { }

    public void onRestart() { }

    public void onNewIntent(Intent intent) { }

    public void onBackPressed() { }

    public void onSaveInstanceState(Bundle outState) { }

    public void onConfigurationChanged(Configuration newConfig) { }

    public void onPause() { }

    public void onResume() { }

    public void onDestroy() { }
}
