/*
 * Runnable that TextNotifyHandler posts to im.mainHandler to hand a built TextMessage to
 * im.messageListener; the null check on the listener happens before posting, not here.
 */
package com.fenberix.extension;

import com.fenberix.extension.bean.TextMessage;

class PostTextMessage implements Runnable {
    final TextNotifyHandler handler;
    final TextMessage textMessage;

    PostTextMessage(TextNotifyHandler handler, TextMessage textMessage) {
        this.handler = handler;
        this.textMessage = textMessage;
    }

    @Override
    public void run() {
        handler.im.messageListener.onTextMessage(textMessage);
    }
}
