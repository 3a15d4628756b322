// Stand-in for the Yaya voice SDK's room service (no voice server here): it answers each request
// as accepted on its own callback thread, and delivers the chat messages sent into the room.
package com.yaya.sdk;

import android.content.Context;

import com.yaya.sdk.tlv.protocol.message.TextMessageNotify;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

public class YayaRTV {
    private static final YayaRTV sInstance = new YayaRTV();
    private final ExecutorService mCallbackThread = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "YayaRTV");
        thread.setDaemon(true);
        return thread;
    });
    private volatile VideoTroopsRespondListener mListener;
    private volatile RTV.OnTextMessageNotifyListener mTextListener;
    private volatile boolean mPlayPaused;

    public static YayaRTV getInstance() {
        return sInstance;
    }

    public void init(Context context, String appId, VideoTroopsRespondListener listener, RTV.Env env, RTV.Mode mode) {
        mListener = listener;
        answer(VideoTroopsRespondListener::initComplete);
    }

    public void setOnTextMessageNotifyListener(RTV.OnTextMessageNotifyListener listener) {
        mTextListener = listener;
    }

    public void login(String roomId) {
        answer(l -> l.onLoginResp(0, "", 0, (byte) 0, false, 0));
    }

    public void logout() {
        answer(l -> l.onLogoutResp(0, ""));
    }

    public void micUp() {
        answer(l -> l.onMicResp(0, "", "1"));
    }

    public void micDown() {
        answer(l -> l.onMicResp(0, "", "0"));
    }

    public void modeSettingReq(RTV.Mode mode) {
        answer(l -> l.onModeSettingResp(0, "", mode));
    }

    public void pausePlay() {
        mPlayPaused = true;
    }

    public void resumePlay() {
        mPlayPaused = false;
    }

    public boolean isPlayPaused() {
        return mPlayPaused;
    }

    /**
     * A chat message sent into the room: the room echoes it to every member, this one included.
     */
    public void sendTextMessage(String text, String richText) {
        TextMessageNotify notify = new TextMessageNotify(text, richText);
        answer(l -> l.onTextMessageNotify(notify));
        RTV.OnTextMessageNotifyListener textListener = mTextListener;
        if (textListener != null) {
            mCallbackThread.execute(() -> textListener.onTextMessageNotify(notify));
        }
    }

    public void destroy() {
        mListener = null;
    }

    private void answer(Consumer<VideoTroopsRespondListener> answer) {
        VideoTroopsRespondListener listener = mListener;
        if (listener != null) {
            mCallbackThread.execute(() -> answer.accept(listener));
        }
    }
}
