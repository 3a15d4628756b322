/*
 * Listener that FileUploadTask registers under request key 1. On a response it posts
 * PostUploadResult for a zero result or PostUploadResultFailure otherwise to im.mainHandler, and
 * then it removes key 1.
 */
package com.fenberix.extension;

import com.yaya.sdk.MLog;
import com.fenberix.extension.request.RequestManager;
import com.fenberix.extension.request.RespInfo;
import com.fenberix.extension.request.ResponseEvent;
import com.fenberix.extension.request.ResponseListener;
import com.fenberix.extension.request.UploadResponse;

class UploadResultCallback implements ResponseListener {

    final FileUploadTask task;

    UploadResultCallback(FileUploadTask task) {
        this.task = task;
    }

    @Override
    public void onResponse(ResponseEvent event) {
        if (event != null) {
            MLog.d("YayaLiteIM", "MessageEvent:" + event.toString());
            RespInfo respInfo = event.getRespInfo();
            if (respInfo != null) {
                if (respInfo.getResult() == 0) {
                    // The data is cast to UploadResponse, and only its file id is passed on.
                    final UploadResponse response = (UploadResponse) respInfo.getData();
                    task.im.mainHandler.post(new PostUploadResult(this, response));
                } else {
                    task.im.mainHandler.post(new PostUploadResultFailure(this));
                }
            } else {
                // On a null RespInfo or a null event only a log line is written, so the task's
                // callback gets neither success nor failure.
                MLog.d("YayaLiteIM", "RespInfo is null");
            }
        } else {
            MLog.w("YayaLiteIM", "event is null");
        }
        // 释放回调监听
        RequestManager.getInstance().removeListener(1);
    }

}
