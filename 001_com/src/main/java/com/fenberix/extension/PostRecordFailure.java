/*
 * Runnable posted by RecordUploadCallback on a nonzero result; it reports the recording's path and
 * duration with a null file id and null text, if a listener is set.
 */
package com.fenberix.extension;

class PostRecordFailure implements Runnable {
    final RecordUploadCallback callback;

    PostRecordFailure(RecordUploadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        if (callback.recordHandler.listener != null) {
            callback.recordHandler.listener.onRecordFinish(callback.filePath, callback.duration, null, null);
        }
    }
}
