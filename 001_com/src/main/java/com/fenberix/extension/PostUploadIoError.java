package com.fenberix.extension;

/**
 * Reports -4 when the file could not be read to the end. A null callback skips it.
 */
class PostUploadIoError implements Runnable {
    final FileUploadTask task;

    PostUploadIoError(FileUploadTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        if (null != task.callback) {
            task.callback.onUploadVoiceMessageFail(-4, "file read error");
        }
    }
}
