/*
 * Handles the end of a voice file download. On failure it deletes any partial file and reports
 * -103. On success it checks the file against the expected md5 when one is given, then plays it
 * through im.startPlayVoice and adds the path to VoiceFileCache.
 */
package com.fenberix.extension;

import android.text.TextUtils;

import com.yaya.sdk.MLog;
import com.fenberix.extension.cache.VoiceFileCache;
import com.fenberix.extension.audio.play.PlayListener;
import com.fenberix.extension.utils.DownLoadUtil;
import com.fenberix.extension.utils.FileUtil;

import java.io.File;
import java.io.FileNotFoundException;

class VoiceDownloadCallback implements DownLoadUtil.DownLoadVoiceFileCallBack {

    final YayaLiteIM im;
    final PlayListener listener;
    final String md5;

    VoiceDownloadCallback(YayaLiteIM im, PlayListener playListener, String md5) {
        this.im = im;
        listener = playListener;
        this.md5 = md5;
    }

    @Override
    public void DownLoadFail(String path, String msg) {
        File file = new File(path);
        // A delete is tried only when the file exists, and a failed delete is logged but not
        // reported.
        if (file.exists() && !file.delete()) {
            MLog.d("YayaLiteIM", "DownLoadFail:Don't delete file:" + file.getAbsolutePath());
        }
        if (listener != null) {
            listener.onPlayException(-103, "DownLoad Fail");
        }
    }

    @Override
    public void DownLoadSuccess(String path) {
        boolean isPass = false;
        // TextUtils.isEmpty is true for null or "", so a missing md5 skips the check and the file
        // plays as downloaded.
        if (!TextUtils.isEmpty(md5)) {
            File downFile = new File(path);
            try {
                // If the file is missing, the caught FileNotFoundException leaves isPass false, so
                // the file counts as failing the check.
                isPass = FileUtil.md5Check(md5, downFile);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            if (isPass) {
                im.startPlayVoice(path, listener);
                VoiceFileCache.getInstance().add(path);
            } else {
                // A file failing the check is deleted before -103 is reported.
                downFile.delete();
                if (listener != null) {
                    listener.onPlayException(-103, "MD5 check fail");
                }
            }
        } else {
            im.startPlayVoice(path, listener);
            VoiceFileCache.getInstance().add(path);
        }
    }
}
