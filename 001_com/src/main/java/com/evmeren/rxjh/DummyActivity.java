package com.evmeren.rxjh;

import android.app.Activity;
import android.os.Bundle;

/**
 * Started by MainActivity.VideoStart: it only passes over the game, which takes the game through
 * onPause and onResume, and closes at once.
 */
public class DummyActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
