/*
 * Keeps one shared instance that ties the native voice tool to Android. init stores the
 * application context, builds a main-looper handler served by this class's handleMessage, starts
 * the tool and registers a text-notify handler, so init must run before any other call. Recording
 * allows one recorder at a time and is bounded by a deadline checked through message 1. Playback
 * uses a cached file or downloads it first, and play itself is always posted to the main thread.
 * Uploads run on a new thread, and a file missing before the start is reported on the main thread.
 */
package com.fenberix.extension;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.yaya.sdk.RTV;
import com.yaya.sdk.YayaRTV;
import com.yaya.sdk.tlv.protocol.message.TextMessageNotify;
import com.fenberix.extension.audio.play.PlayListener;
import com.fenberix.extension.audio.record.RecordListener;
import com.fenberix.extension.bean.RichMessage;
import com.fenberix.extension.bean.TextMessage;
import com.fenberix.extension.bean.VoiceMessage;
import com.fenberix.extension.cache.VoiceFileCache;
import com.fenberix.extension.utils.DownLoadUtil;
import com.fenberix.im.jni.YvNative;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 语音消息: records, uploads (through the voice tool) and plays voice messages, and hands incoming
 * chat messages to messageListener on the main thread.
 */
public class YayaLiteIM implements LiteIm, Handler.Callback {
    private static final YayaLiteIM sInstance = new YayaLiteIM();

    static boolean recordCanceled = false;

    Handler mainHandler;
    Context context;
    String uploadSessionId;
    String appId;
    String uid;
    RTV.Env env;
    /**
     * Volatile so handleMessage on the main thread sees changes made on other threads.
     */
    volatile boolean isRecording;
    /**
     * Wall-clock deadline in milliseconds, compared with System.currentTimeMillis in
     * handleMessage.
     */
    long recordTimeoutTime;
    int maxRecordSeconds = 60;
    final List<byte[]> voiceFrames = new ArrayList<byte[]>();
    boolean pieceUploadFailed;
    MessageListener messageListener;
    private VoiceRecorder recorder;
    private final VoicePlayer player = new VoicePlayer();

    public static YayaLiteIM getInstance() {
        return sInstance;
    }

    @Override
    public void init(Context context, RTV.Env env, String appId) {
        this.context = context.getApplicationContext();
        this.env = env;
        this.appId = appId;
        // Messages sent to this handler land in handleMessage on the main thread.
        mainHandler = new Handler(Looper.getMainLooper(), this);
        // The last argument is 1 only for the Oversea environment; a null env gives 0.
        YvNative.YvToolInit(appId, uid, "/mnt/sdcard", 0, (env != null && env == RTV.Env.Oversea) ? 1 : 0);
        YayaRTV.getInstance().setOnTextMessageNotifyListener(new TextNotifyHandler(this));
    }

    /**
     * Message 1 checks the record timeout: past recordTimeoutTime the recording is stopped,
     * otherwise the check comes back at the deadline.
     */
    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 1 && isRecording) {
            // For example, a check that fires 10 ms before the deadline sees left = 10 and
            // re-sends itself 10 ms later, and that second check stops the recording.
            long left = recordTimeoutTime - System.currentTimeMillis();
            if (left <= 0) {
                stopVoiceRecord();
            } else {
                mainHandler.sendEmptyMessageDelayed(1, left);
            }
        }
        return true;
    }

    /**
     * Records in mode 2: the frames are uploaded in pieces while recording.
     */
    @Override
    public boolean startVoiceRecord(String dir, RecordListener listener) {
        File folder = new File(dir);
        // The folder is created before the busy check, so it exists even when this call returns
        // false.
        folder.mkdirs();
        if (isRecording) {
            return false;
        }
        YvNative.setMode(2);
        recorder = new VoiceRecorder(new File(folder, System.currentTimeMillis() + ".amr"),
                new RecordEventHandler(this, listener, 2));
        return recorder.start();
    }

    @Override
    public void stopVoiceRecord() {
        if (recorder != null) {
            recorder.stop();
        }
    }

    /**
     * Plays a file downloaded before at once, else downloads it (checking md5 when given).
     */
    @Override
    public void startPlayVoiceByUrl(String url, String md5, PlayListener listener) {
        // Files are named by the URL's hashCode in hex, so two URLs with equal hash codes share
        // one cache file.
        String path = new File(context.getCacheDir(), "voice/" + Integer.toHexString(url.hashCode()) + ".amr")
                .getAbsolutePath();
        // The cache also checks that the file is still on disk.
        if (VoiceFileCache.getInstance().contains(path)) {
            startPlayVoice(path, listener);
        } else {
            DownLoadUtil.downLoadVoiceFile(url, path, new VoiceDownloadCallback(this, listener, md5));
        }
    }

    void startPlayVoice(final String path, PlayListener listener) {
        final PlayCallback callback = new PlayCallback(this, listener);
        // Posting runs play on the main thread even when startPlayVoice is called from another
        // thread.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                player.play(path, callback);
            }
        });
    }

    @Override
    public void stopPlayVoice() {
        player.stop();
    }

    @Override
    public void uploadVoiceMessage(String path, UploadVoiceMessageCallback callback) {
        if (!new File(path).exists()) {
            mainHandler.post(new PostUploadFailure(this, callback));
            return;
        }
        new Thread(new FileUploadTask(this, path, callback)).start();
    }

    int getPieceCount(File file, int pieceSize) {
        // Ceiling division: 10000 bytes in 4096-byte pieces gives (10000 + 4095) / 4096 = 3; an
        // empty file gives 0.
        return (int) ((file.length() + pieceSize - 1) / pieceSize);
    }

    /**
     * Returns 0 when the voice tool took the piece, 10000 when it needs a new init, else an error.
     */
    int uploadPiece(byte[] data, int len, int recognize, int last) {
        return YvNative.uploadVoicePiece(uploadSessionId, data, len, recognize, last);
    }

    byte[] mergeVoiceFrames(List<byte[]> frames) {
        // Frames are joined in list order into one byte array.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] frame : frames) {
            out.write(frame, 0, frame.length);
        }
        return out.toByteArray();
    }

    TextMessage getTextMessage(TextMessageNotify notify) {
        return new TextMessage(notify.getText());
    }

    RichMessage getRichMessage(TextMessageNotify notify) {
        return new RichMessage(notify.getText(), notify.getRichText());
    }

    VoiceMessage getVoiceMessage(TextMessageNotify notify) {
        return new VoiceMessage(notify.getRichText());
    }
}
