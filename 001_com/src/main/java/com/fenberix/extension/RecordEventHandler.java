/*
 * Turns recorder events into piece-by-piece upload of live audio through state shared on im:
 * isRecording, recordTimeoutTime, uploadSessionId, voiceFrames and pieceUploadFailed.
 * onRecordStart resets that state, and onRecordData buffers frames in modes 2 and 3 and sends
 * every 30 as a non-final piece. onRecordFinish reports the file directly in mode 1, reports -104
 * after a failed piece, or otherwise registers a RecordUploadCallback under request key 1 and
 * sends the remaining frames as the final piece. Frames are buffered only while isRecording is
 * true, so onRecordStart must come before the data.
 */
package com.fenberix.extension;

import com.yaya.sdk.MLog;
import com.yaya.sdk.RTV;
import com.fenberix.extension.audio.record.RecordListener;
import com.fenberix.extension.audio.record.RecordStateListener;
import com.fenberix.extension.request.RequestManager;
import com.fenberix.im.jni.YvNative;

/**
 * 录音事件处理
 */
class RecordEventHandler implements RecordStateListener {

    final YayaLiteIM im;
    final RecordListener listener;
    /**
     * 1 only records, while 2 and 3 upload pieces as they are recorded; 3 passes 1 instead of 0 as
     * the third uploadPiece argument.
     */
    final int recordMode;

    RecordEventHandler(YayaLiteIM im, RecordListener listener, int recordMode) {
        this.im = im;
        this.listener = listener;
        this.recordMode = recordMode;
    }

    @Override
    public void onRecordStart() {
        MLog.d("YayaLiteIM", "onRecordStart");
        im.isRecording = true;
        // Deadline in milliseconds: with maxRecordSeconds 60 it lies 60000 ms after now.
        im.recordTimeoutTime = System.currentTimeMillis() + im.maxRecordSeconds * 1000;
        //开始录音超时触发
        im.mainHandler.sendEmptyMessage(1);
        if (listener != null) {
            listener.onRecordStart();
        }
        im.uploadSessionId = String.valueOf(System.currentTimeMillis());
        // Clearing the buffer and the failure flag here keeps frames or a failure from an earlier
        // recording out of this one.
        im.voiceFrames.clear();
        im.pieceUploadFailed = false;
    }

    @Override
    public void onRecordException(int errorCode, String errorDescription) {
        MLog.d("YayaLiteIM", "onRecordException " + errorCode);
        im.isRecording = false;
        if (listener != null) {
            listener.onRecordException(errorCode, errorDescription);
        }
        im.recordTimeoutTime = System.currentTimeMillis();
    }

    @Override
    public void onRecordFinish(String filePath, long vociceTime) {
        MLog.d("YayaLiteIM", "onRecordFinish");
        im.isRecording = false;
        im.recordTimeoutTime = System.currentTimeMillis();
        // recordCanceled is static on YayaLiteIM; when it is true nothing is reported, and
        // buffered frames stay until the next onRecordStart clears them.
        if (!YayaLiteIM.recordCanceled) {
            //仅录制录音不上传语音
            if (listener != null && recordMode == 1) {
                listener.onRecordFinish(filePath, vociceTime, null, null);
            } else if (im.pieceUploadFailed) {
                if (listener != null) {
                    listener.onRecordException(-104, "分片上传失败,停止录音,请检查网络是否连接!");
                }
            } else {
                YvNative.setMode(recordMode);
                // Registered before the final piece is sent; the callback carries filePath and
                // vociceTime to the listener once the response arrives.
                RequestManager.getInstance().addListener(1, new RecordUploadCallback(this, filePath, vociceTime));
                //如果数据不足30帧，则将缓存中的数据全部上传
                byte[] pvoiceData = im.mergeVoiceFrames(im.voiceFrames);
                if (recordMode == 2) {
                    // The final piece has last argument 1, and its third argument follows the same
                    // mode rule as the pieces sent from onRecordData.
                    im.uploadPiece(pvoiceData, pvoiceData.length, 0, 1);
                } else if (recordMode == 3) {
                    im.uploadPiece(pvoiceData, pvoiceData.length, 1, 1);
                }
                im.voiceFrames.clear();
            }
        }
    }

    @Override
    public void onRecordData(byte[] datas) {
        //录音中且分片上传未失败时缓存数据，每满30帧上传一次
        if (im.isRecording && !im.pieceUploadFailed
                && (recordMode == 2 || recordMode == 3)) {
            im.voiceFrames.add(datas);
            // Example: at the 30th buffered frame the 30 arrays are merged and the buffer is
            // cleared before sending, so frame 31 starts the next piece.
            if (im.voiceFrames.size() >= 30) {
                byte[] pvoiceData = im.mergeVoiceFrames(im.voiceFrames);
                im.voiceFrames.clear();
                int result = -1;
                if (recordMode == 2) {
                    result = im.uploadPiece(pvoiceData, pvoiceData.length, 0, 0);
                } else if (recordMode == 3) {
                    result = im.uploadPiece(pvoiceData, pvoiceData.length, 1, 0);
                }
                if (result != 0) {
                    // 返回10000时重新初始化
                    if (result == 10000) {
                        // After this reinit, the piece that got 10000 is sent again. The last
                        // argument is 1 only for the Oversea env.
                        YvNative.YvToolInit(im.appId, im.uid, "/mnt/sdcard", 0,
                                (im.env != null && im.env == RTV.Env.Oversea) ? 1 : 0);
                        result = im.uploadPiece(pvoiceData, pvoiceData.length, recordMode == 3 ? 1 : 0, 0);
                    }
                    if (result != 0) {
                        // Any other nonzero result, or a failed resend, stops recording, and
                        // onRecordFinish then reports -104 instead of uploading.
                        im.pieceUploadFailed = true;
                        // The flag is set before stopping, so any further onRecordData calls stop
                        // buffering at once.
                        im.stopVoiceRecord();
                    }
                }
            }
        }
    }
}
