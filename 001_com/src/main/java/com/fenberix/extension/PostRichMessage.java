/*
 * Runnable that TextNotifyHandler posts to im.mainHandler to hand a built RichMessage to
 * im.messageListener; the null check on the listener happens before posting, not here.
 */
package com.fenberix.extension;

import com.fenberix.extension.bean.RichMessage;

class PostRichMessage implements Runnable {
    final TextNotifyHandler handler;
    final RichMessage richMessage;

    PostRichMessage(TextNotifyHandler handler, RichMessage richMessage) {
        this.handler = handler;
        this.richMessage = richMessage;
    }

    @Override
    public void run() {
        handler.im.messageListener.onRichMessage(richMessage);
    }
}
