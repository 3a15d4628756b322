package com.fenberix.extension.request;

/**
 * The upload reply: the file id (its download URL) and the recognised text, if any.
 */
public class UploadResponse {
    private final String fileId;
    private final String text;

    public UploadResponse(String fileId, String text) {
        this.fileId = fileId;
        this.text = text;
    }

    public String getFileId() {
        return fileId;
    }

    public String getText() {
        return text;
    }
}
