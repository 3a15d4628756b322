package com.fenberix.extension.bean;

/**
 * Text with its rich part (for example a voice URL) beside it.
 */
public class RichMessage {
    private long msgId;
    private final String text;
    private final String richText;

    public RichMessage(String text, String richText) {
        this.text = text;
        this.richText = richText;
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

    public String getRichText() {
        return richText;
    }
}
