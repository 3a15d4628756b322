/*
 * Wraps one MediaPlayer at a time. play releases any current player, prepares the file
 * synchronously and starts it, then reports onStart. If setup throws an IOException, it reports
 * onError with -1 instead. Completion and error events release the player and pass the path of the
 * latest play to the latest play's callback.
 */
package com.fenberix.extension;

import android.media.MediaPlayer;

import com.yaya.sdk.MLog;

import java.io.IOException;

/**
 * Plays one voice file at a time; a new play stops the one before.
 */
class VoicePlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    interface PlayerCallback {
        void onError(int what, String errMsg, String path);

        void onStart(String path);

        void onComplete(String path);
    }

    private MediaPlayer mPlayer;
    private String mPath;
    private PlayerCallback mCallback;

    void play(String path, PlayerCallback callback) {
        stop();
        mPath = path;
        mCallback = callback;
        mPlayer = new MediaPlayer();
        mPlayer.setOnCompletionListener(this);
        mPlayer.setOnErrorListener(this);
        try {
            mPlayer.setDataSource(path);
            mPlayer.prepare();
            mPlayer.start();
        } catch (IOException e) {
            MLog.e("YayaLiteIM", "play fail:" + e);
            stop();
            callback.onError(-1, e.toString(), path);
            return;
        }
        callback.onStart(path);
    }

    void stop() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        stop();
        mCallback.onComplete(mPath);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        stop();
        mCallback.onError(what, "MediaPlayer error " + what + "," + extra, mPath);
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }
}
