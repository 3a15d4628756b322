package com.fenberix.extension;

/**
 * Reports -104 when the server refused the whole file. A null upload callback drops it.
 */
class PostUploadResultFailure implements Runnable {
    final UploadResultCallback callback;

    PostUploadResultFailure(UploadResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        if (null != callback.task.callback) {
            callback.task.callback.onUploadVoiceMessageFail(-104, "upload fail");
        }
    }
}
