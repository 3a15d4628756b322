package com.fenberix.extension;

/**
 * Reports -104 when a piece of the file was refused. A null callback skips it.
 */
class PostPieceUploadFailure implements Runnable {
    final FileUploadTask task;

    PostPieceUploadFailure(FileUploadTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        if (null != task.callback) {
            task.callback.onUploadVoiceMessageFail(-104, "piece upload fail");
        }
    }
}
