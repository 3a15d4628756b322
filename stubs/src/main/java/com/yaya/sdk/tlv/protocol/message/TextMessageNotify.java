// Stand-in for the Yaya voice SDK's incoming chat message.
package com.yaya.sdk.tlv.protocol.message;

public class TextMessageNotify {
    private final String text;
    private final String richText;

    public TextMessageNotify(String text, String richText) {
        this.text = text;
        this.richText = richText;
    }

    public String getText() {
        return text;
    }

    public String getRichText() {
        return richText;
    }
}
