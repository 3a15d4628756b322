/*
 * Carries the file_id of a file upload reply through a getter and setter.
 */
package com.fenberix.extension.model;

public class UploadFileRespInfo {
    private String file_id;

    public String getFile_id() {
        return file_id;
    }

    public void setFile_id(String file_id) {
        this.file_id = file_id;
    }
}
