/*
 * Passes VoicePlayer's start, complete and error events on to a PlayListener, dropping the path
 * argument and passing the error code and message through unchanged. Each event is ignored when
 * the listener is null.
 */
package com.fenberix.extension;

import com.fenberix.extension.audio.play.PlayListener;

class PlayCallback implements VoicePlayer.PlayerCallback {
    final YayaLiteIM im;
    final PlayListener listener;

    PlayCallback(YayaLiteIM im, PlayListener listener) {
        this.im = im;
        this.listener = listener;
    }

    @Override
    public void onError(int what, String errMsg, String path) {
        if (listener != null) {
            listener.onPlayException(what, errMsg);
        }
    }

    @Override
    public void onStart(String path) {
        if (listener != null) {
            listener.onPlayStart();
        }
    }

    @Override
    public void onComplete(String path) {
        if (listener != null) {
            listener.onPlayComplete();
        }
    }
}
