/*
 * Streams a URL into a file on a new thread, then reports the outcome on that same thread, not the
 * caller's.
 */
package com.fenberix.extension.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Downloads a voice file on its own thread and reports the outcome to the callback there.
 */
public class DownLoadUtil {

    public interface DownLoadVoiceFileCallBack {
        void DownLoadFail(String path, String msg);

        void DownLoadSuccess(String path);
    }

    public static void downLoadVoiceFile(final String url, final String path, final DownLoadVoiceFileCallBack callBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Parent folders are created first so the FileOutputStream can open the path.
                    new File(path).getParentFile().mkdirs();
                    InputStream in = new URL(url).openConnection().getInputStream();
                    OutputStream out = new FileOutputStream(path);
                    try {
                        byte[] buffer = new byte[4096];
                        int len;
                        while ((len = in.read(buffer)) != -1) {
                            out.write(buffer, 0, len);
                        }
                    } finally {
                        // Both streams are closed even when a read or write throws.
                        in.close();
                        out.close();
                    }
                } catch (Exception e) {
                    // Any exception, from the connection, the copy or the closing, reports failure
                    // and skips the success call.
                    callBack.DownLoadFail(path, e.toString());
                    return;
                }
                // Success is reported only after both streams are closed.
                callBack.DownLoadSuccess(path);
            }
        }).start();
    }
}
