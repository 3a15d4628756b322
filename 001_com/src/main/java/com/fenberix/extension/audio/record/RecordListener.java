package com.fenberix.extension.audio.record;

public interface RecordListener {
    void onRecordStart();

    void onRecordException(int code, String msg);

    /**
     * url and text are null when the recording was not uploaded.
     */
    void onRecordFinish(String filePath, long voiceDuration, String url, String text);
}
