/*
 * Runnable that reports code -4 with the message "file not found"; its callback must be non-null,
 * because run calls it without a check.
 */
package com.fenberix.extension;

class PostUploadFailure implements Runnable {
    final YayaLiteIM im;
    final LiteIm.UploadVoiceMessageCallback callback;

    PostUploadFailure(YayaLiteIM im, LiteIm.UploadVoiceMessageCallback callback) {
        this.im = im;
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.onUploadVoiceMessageFail(-4, "file not found");
    }
}
