/*
 * Runnable that TextNotifyHandler posts to im.mainHandler to hand a built VoiceMessage to
 * im.messageListener; the null check on the listener happens before posting, not here.
 */
package com.fenberix.extension;

import com.fenberix.extension.bean.VoiceMessage;

class PostVoiceMessage implements Runnable {
    final TextNotifyHandler handler;
    final VoiceMessage voiceMessage;

    PostVoiceMessage(TextNotifyHandler handler, VoiceMessage voiceMessage) {
        this.handler = handler;
        this.voiceMessage = voiceMessage;
    }

    @Override
    public void run() {
        handler.im.messageListener.onVoiceMessage(voiceMessage);
    }
}
