/*
 * Sorts each incoming TextMessageNotify into one of three message types by which of its fields are
 * non-null, and posts the built message to im.mainHandler for im.messageListener.
 */
package com.fenberix.extension;

import com.yaya.sdk.RTV;
import com.yaya.sdk.tlv.protocol.message.TextMessageNotify;
import com.fenberix.extension.bean.RichMessage;
import com.fenberix.extension.bean.TextMessage;
import com.fenberix.extension.bean.VoiceMessage;

/**
 * 消息监听
 */
class TextNotifyHandler implements RTV.OnTextMessageNotifyListener {

    final YayaLiteIM im;

    TextNotifyHandler(YayaLiteIM im) {
        this.im = im;
    }

    @Override
    public void onTextMessageNotify(TextMessageNotify notify) {

        // Order matters: text plus rich text becomes a RichMessage, rich text alone a VoiceMessage
        // and text alone a TextMessage; with both null nothing is built.
        if (notify.getText() != null && notify.getRichText() != null) {
            RichMessage richMessage = YayaLiteIM.getInstance().getRichMessage(notify);
            // The id is the millisecond time of handling, so two notifies handled in the same
            // millisecond get equal ids.
            richMessage.setMsgId(System.currentTimeMillis());
            // With no listener, the message is built and then dropped.
            if (im.messageListener != null) {
                im.mainHandler.post(new PostRichMessage(this, richMessage));
            }
        } else if (notify.getRichText() != null) {
            VoiceMessage voiceMessage = YayaLiteIM.getInstance().getVoiceMessage(notify);
            voiceMessage.setMsgId(System.currentTimeMillis());
            if (im.messageListener != null) {
                im.mainHandler.post(new PostVoiceMessage(this, voiceMessage));
            }
        } else if (notify.getText() != null) {
            TextMessage textMessage = YayaLiteIM.getInstance().getTextMessage(notify);
            textMessage.setMsgId(System.currentTimeMillis());
            if (im.messageListener != null) {
                im.mainHandler.post(new PostTextMessage(this, textMessage));
            }
        }

    }
}
