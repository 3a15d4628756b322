/*
 * Runnable posted by RecordUploadCallback on a zero result. It gives the listener the recorded
 * path, the duration and the response's file id, and it adds the response text only in recordMode
 * 3.
 */
package com.fenberix.extension;

import com.fenberix.extension.request.UploadResponse;

class PostRecordFinish implements Runnable {
    final RecordUploadCallback callback;
    final UploadResponse result;

    PostRecordFinish(RecordUploadCallback callback, UploadResponse response) {
        this.callback = callback;
        result = response;
    }

    @Override
    public void run() {
        // In any mode other than 2 or 3 the listener is not called.
        if (callback.recordHandler.listener != null && callback.recordHandler.recordMode == 2) {
            callback.recordHandler.listener.onRecordFinish(callback.filePath, callback.duration, result.getFileId(), null);
        } else if (callback.recordHandler.listener != null && callback.recordHandler.recordMode == 3) {
            callback.recordHandler.listener.onRecordFinish(callback.filePath, callback.duration, result.getFileId(), result.getText());
        }
    }
}
