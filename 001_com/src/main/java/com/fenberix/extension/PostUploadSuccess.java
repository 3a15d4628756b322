/*
 * Runnable that wraps a given file id in a new UploadFileRespInfo, setting only the file id, and
 * passes it to its callback. The callback must be non-null, because run calls it without a check.
 */
package com.fenberix.extension;

import com.fenberix.extension.model.UploadFileRespInfo;

class PostUploadSuccess implements Runnable {
    final YayaLiteIM im;
    final String fileId;
    final LiteIm.UploadVoiceMessageCallback callback;

    PostUploadSuccess(YayaLiteIM im, String fileId, LiteIm.UploadVoiceMessageCallback callback) {
        this.im = im;
        this.fileId = fileId;
        this.callback = callback;
    }

    @Override
    public void run() {
        UploadFileRespInfo respInfo = new UploadFileRespInfo();
        respInfo.setFile_id(fileId);
        callback.onUploadVoiceMessageSuccess(respInfo);
    }
}
