// Stand-in for the Yaya voice SDK's room types (the SDK is not here).
package com.yaya.sdk;

import com.yaya.sdk.tlv.protocol.message.TextMessageNotify;

public class RTV {
    public enum Env { Oversea }

    public enum Mode { Free, Robmic }

    public interface OnTextMessageNotifyListener {
        void onTextMessageNotify(TextMessageNotify notify);
    }
}
