/*
 * Listener that RecordEventHandler.onRecordFinish registers under request key 1. On a response it
 * posts PostRecordFinish for a zero result or PostRecordFailure otherwise to im.mainHandler, and
 * then it removes key 1 whatever the outcome.
 */
package com.fenberix.extension;

import com.yaya.sdk.MLog;
import com.fenberix.extension.request.RequestManager;
import com.fenberix.extension.request.RespInfo;
import com.fenberix.extension.request.ResponseEvent;
import com.fenberix.extension.request.ResponseListener;
import com.fenberix.extension.request.UploadResponse;

class RecordUploadCallback implements ResponseListener {

    final RecordEventHandler recordHandler;
    final String filePath;
    final long duration;

    RecordUploadCallback(RecordEventHandler recordHandler, String filePath, long duration) {
        this.recordHandler = recordHandler;
        this.filePath = filePath;
        this.duration = duration;
    }

    @Override
    public void onResponse(ResponseEvent event) {
        if (event != null) {
            MLog.d("YayaLiteIM", "MessageEvent:" + event.toString());
            RespInfo respInfo = event.getRespInfo();
            if (respInfo != null) {
                if (respInfo.getResult() == 0) {
                    // The data is cast to UploadResponse; PostRecordFinish reads its file id and,
                    // in mode 3, its text.
                    final UploadResponse response = (UploadResponse) respInfo.getData();
                    recordHandler.im.mainHandler.post(new PostRecordFinish(this, response));
                } else {
                    recordHandler.im.mainHandler.post(new PostRecordFailure(this));
                }
            } else {
                // A null RespInfo, like a null event, is only logged, so the listener hears
                // nothing while key 1 is still removed.
                MLog.d("YayaLiteIM", "RespInfo is null");
            }
        } else {
            MLog.w("YayaLiteIM", "event is null");
        }
        // 释放回调监听
        RequestManager.getInstance().removeListener(1);
    }

}
