/*
 * Runnable that reports code -4 with "file not found" to the FileUploadTask's callback and does
 * nothing when that callback is null.
 */
package com.fenberix.extension;

class PostUploadNotFound implements Runnable {
    final FileUploadTask task;

    PostUploadNotFound(FileUploadTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        if (null != task.callback) {
            task.callback.onUploadVoiceMessageFail(-4, "file not found");
        }
    }

}
