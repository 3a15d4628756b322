/*
 * Runnable posted by FileUploadTask when the file cannot be opened; it reports code -4 with the
 * exception's message to the task's callback and skips a null callback.
 */
package com.fenberix.extension;

import java.io.FileNotFoundException;

class PostUploadError implements Runnable {

    final FileUploadTask task;
    final FileNotFoundException exception;

    PostUploadError(FileUploadTask task, FileNotFoundException exception) {
        this.task = task;
        this.exception = exception;
    }

    @Override
    public void run() {
        if (null != task.callback) {
            task.callback.onUploadVoiceMessageFail(-4, exception.getMessage());
        }
    }
}
