// Stand-in for the Yaya voice SDK's room listener: the answers and notifies of the voice room.
package com.yaya.sdk;

import com.yaya.sdk.tlv.protocol.message.TextMessageNotify;

public interface VideoTroopsRespondListener {
    void initComplete();

    void onLoginResp(int result, String msg, long yunvaId, byte role, boolean micOn, int troopsId);

    void onLogoutResp(long result, String msg);

    void onMicResp(long result, String msg, String actionType);

    void onModeSettingResp(long result, String msg, RTV.Mode mode);

    void onGetRoomResp(long result, String msg);

    @Deprecated
    void onAuthResp(long timestamp, String errorStr);

    void onTroopsListChangeNotify(String userId, long yunvaId, String ext, int state);

    void onTroopsModeChangeNotify(RTV.Mode mode, boolean isLeader);

    void onMicStateChangeNotify(String userId, long yunvaId, String ext, int state);

    void onTextMessageNotify(TextMessageNotify notify);

    void onSendTextMessageResp(long result, String msg, String expand);

    void onSendRealTimeVoiceMessageResp(long result, String msg);

    void onRealTimeVoiceMessageNotify(String userId, long yunvaId, String ext);

    void onRecordVolumeNotify(float volume, float max);

    void onPlayVolumeNotify(float volume, float max);

    void onReconnectStart();

    void onReconnectSuccess();

    void onReconnectFail(int result, String msg);

    void audioRecordUnavailableNotify(int roomId, String errorStr);
}
