package com.fenberix.extension.bean;

/**
 * A voice message: the notify's rich text is the voice file's URL.
 */
public class VoiceMessage {
    private long msgId;
    private final String url;

    public VoiceMessage(String url) {
        this.url = url;
    }

    public long getMsgId() {
        return msgId;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    public String getUrl() {
        return url;
    }
}
