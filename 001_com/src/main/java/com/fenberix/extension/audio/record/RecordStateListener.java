package com.fenberix.extension.audio.record;

/**
 * What the recorder reports: onRecordData gets each AMR-NB frame while recording.
 */
public interface RecordStateListener {
    void onRecordStart();

    void onRecordException(int errorCode, String errorDescription);

    void onRecordFinish(String filePath, long vociceTime);

    void onRecordData(byte[] datas);
}
