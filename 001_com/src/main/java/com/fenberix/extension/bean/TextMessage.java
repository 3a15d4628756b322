/*
 * Received plain chat text, fixed at construction; msgId stays 0 until setMsgId is called.
 */
package com.fenberix.extension.bean;

public class TextMessage {
    private long msgId;
    private final String text;

    public TextMessage(String text) {
        this.text = text;
    }

    public long getMsgId() {
        return msgId;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    public String getText() {
        return text;
    }
}
