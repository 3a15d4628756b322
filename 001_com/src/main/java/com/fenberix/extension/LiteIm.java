/*
 * Declares the voice messaging contract: init with a context, an RTV environment and an app id,
 * then record voice into a directory, play a voice by URL with an md5, and upload a recorded file.
 * Recording and playback report through their listeners, and upload reports through
 * UploadVoiceMessageCallback. Incoming text, rich and voice messages arrive through
 * MessageListener.
 */
package com.fenberix.extension;

import android.content.Context;

import com.yaya.sdk.RTV;
import com.fenberix.extension.audio.play.PlayListener;
import com.fenberix.extension.audio.record.RecordListener;
import com.fenberix.extension.bean.RichMessage;
import com.fenberix.extension.bean.TextMessage;
import com.fenberix.extension.bean.VoiceMessage;
import com.fenberix.extension.model.UploadFileRespInfo;

/**
 * 语音消息接口
 */
public interface LiteIm {

    void init(Context context, RTV.Env env, String appId);

    boolean startVoiceRecord(String dir, RecordListener listener);

    void stopVoiceRecord();

    void startPlayVoiceByUrl(String url, String md5, PlayListener listener);

    void stopPlayVoice();

    void uploadVoiceMessage(String path, UploadVoiceMessageCallback callback);

    interface UploadVoiceMessageCallback {
        void onUploadVoiceMessageSuccess(UploadFileRespInfo respInfo);

        /**
         * The codes used in this package are -4 when the file could not be read and -104 when the
         * upload was refused.
         */
        void onUploadVoiceMessageFail(int code, String msg);
    }

    interface MessageListener {
        void onTextMessage(TextMessage message);

        void onRichMessage(RichMessage message);

        void onVoiceMessage(VoiceMessage message);
    }
}
