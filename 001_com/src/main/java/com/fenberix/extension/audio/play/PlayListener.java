/*
 * Playback callbacks: started, completed, or failed with an error code and message.
 */
package com.fenberix.extension.audio.play;

public interface PlayListener {
    void onPlayStart();

    void onPlayComplete();

    void onPlayException(int code, String msg);
}
