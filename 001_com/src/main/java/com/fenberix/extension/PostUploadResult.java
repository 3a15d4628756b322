/*
 * Runnable posted by UploadResultCallback on a zero result. It wraps the response's file id in a
 * new UploadFileRespInfo and reaches the user callback through callback.task.callback, skipping it
 * when that is null.
 */
package com.fenberix.extension;

import com.fenberix.extension.request.UploadResponse;
import com.fenberix.extension.model.UploadFileRespInfo;

class PostUploadResult implements Runnable {
    final UploadResultCallback callback;
    final UploadResponse result;

    PostUploadResult(UploadResultCallback callback, UploadResponse respInfo) {
        this.callback = callback;
        result = respInfo;
    }

    @Override
    public void run() {
        UploadFileRespInfo respInfo = new UploadFileRespInfo();
        respInfo.setFile_id(result.getFileId());
        if (null != callback.task.callback) {
            callback.task.callback.onUploadVoiceMessageSuccess(respInfo);
        }
    }
}
