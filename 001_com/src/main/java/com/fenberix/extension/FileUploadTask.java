/*
 * Reads a local file in 1024-byte chunks on the thread that calls run and sends each chunk through
 * im.uploadPiece. The first 6 bytes of the first chunk are dropped, and the last piece is flagged
 * by comparing the read count with im.getPieceCount. Before the first read it sets native mode 2,
 * registers an UploadResultCallback under request key 1 and sets a new im.uploadSessionId, so the
 * server's answer arrives through that callback rather than from run. Open, read and piece
 * failures are reported by posting runnables that hold this task to im.mainHandler, and those
 * runnables reach its callback.
 */
package com.fenberix.extension;

import com.yaya.sdk.MLog;
import com.yaya.sdk.RTV;
import com.fenberix.extension.request.RequestManager;
import com.fenberix.im.jni.YvNative;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * 本地文件上传
 */
class FileUploadTask implements Runnable {
    final YayaLiteIM im;
    final String filePath; //待上传的文件
    /**
     * May be null; the runnables that report through this task check it before calling it.
     */
    final LiteIm.UploadVoiceMessageCallback callback;

    FileUploadTask(YayaLiteIM im, String filePath, LiteIm.UploadVoiceMessageCallback callback) {
        this.im = im;
        this.filePath = filePath;
        this.callback = callback;
    }

    @Override
    public void run() {
        File file = new File(filePath);
        FileInputStream is = null;
        try {
            is = new FileInputStream(file);
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
            // Returns before the listener is registered or the session id changes, so a file that
            // cannot be opened leaves that state untouched.
            im.mainHandler.post(new PostUploadError(this, e1));
            return;
        }
        if (null != is) {
            YvNative.setMode(2);
            // Registered before any piece is sent, so a listener under key 1 is in place when the
            // response to the final piece comes back.
            RequestManager.getInstance().addListener(1, new UploadResultCallback(this));
            im.uploadSessionId = String.valueOf(System.currentTimeMillis());
            //每次读取1K
            int buffer_size = 1024;
            //发送到服务器的帧数量
            int uploadCount = 0;
            boolean headerSkipped = false;
            // A piece is flagged final only when the read count uploadCount equals total exactly.
            int total = im.getPieceCount(file, buffer_size);
            // Shared read buffer; each piece is copied into its own array sized to the bytes read,
            // so the next read cannot overwrite data already handed to uploadPiece.
            byte[] buffer = new byte[buffer_size];
            try {
                int ulen;
                while (-1 != (ulen = is.read(buffer))) {
                    uploadCount++;
                    byte[] pvoiceData;
                    if (!headerSkipped) {
                        //首段跳过前6个字节
                        pvoiceData = new byte[ulen - 6];
                        ulen -= 6;
                        System.arraycopy(buffer, 6, pvoiceData, 0, ulen);
                        headerSkipped = true;
                    } else {
                        pvoiceData = new byte[ulen];
                        System.arraycopy(buffer, 0, pvoiceData, 0, ulen);
                    }
                    int result;
                    if (uploadCount != total) {
                        result = im.uploadPiece(pvoiceData, pvoiceData.length, 0, 0);
                    } else {
                        result = im.uploadPiece(pvoiceData, pvoiceData.length, 0, 1);
                    }
                    if (result != 0) {
                        MLog.e("YayaLiteIM", "piece upload result:" + result);
                        // On 10000 the tool is reinitialised and that piece is sent again.
                        if (result == 10000) {
                            YvNative.YvToolInit(im.appId, im.uid, "/mnt/sdcard", 0,
                                    (im.env != null && im.env == RTV.Env.Oversea) ? 1 : 0);
                            // The resend keeps the same final flag as the first try.
                            result = im.uploadPiece(pvoiceData, pvoiceData.length, 0, uploadCount != total ? 0 : 1);
                        }
                        if (result != 0) {
                            // Any other error, or a failed resend, ends the loop, so no final piece is sent.
                            im.mainHandler.post(new PostPieceUploadFailure(this));
                            break;
                        }
                    }
                }
                // After a break, uploadCount stays below total, and this log line shows the gap.
                MLog.d("YayaLiteIM", "total:" + total + "  upload:" + uploadCount);
            } catch (IOException e) {
                e.printStackTrace();
                im.mainHandler.post(new PostUploadIoError(this));
            } finally {
                try {
                    // Runs after a normal end, a break or an IOException, so the stream is closed
                    // on every path that opened it.
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else {
            im.mainHandler.post(new PostUploadNotFound(this));
        }
    }
}
