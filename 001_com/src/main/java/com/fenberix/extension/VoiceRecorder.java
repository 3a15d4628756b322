/*
 * Captures microphone audio to an AMR-NB file and streams it frame by frame while the file is
 * being written. start configures MediaRecorder, sets mRunning and runs run on a new thread. run
 * tails the file, skips the 6-byte header, splits frames by each header's frame type and passes
 * them to onRecordData. stop halts the recorder and clears mRunning; run then makes one final pass
 * and reports onRecordFinish with frames × 20 ms. Errors at start or while reading go to
 * onRecordException with -1.
 */
package com.fenberix.extension;

import android.media.MediaRecorder;

import com.yaya.sdk.MLog;
import com.fenberix.extension.audio.record.RecordStateListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * Records the microphone to an AMR-NB file with MediaRecorder and, on its own thread, reads the
 * file as it grows, handing each frame to onRecordData. The duration is the frames' length (20 ms
 * each).
 */
class VoiceRecorder implements Runnable {
    // Bytes of an AMR-NB frame, its header byte included, by frame type (header bits 3-6).
    private static final int[] FRAME_SIZES = {13, 14, 16, 18, 20, 21, 27, 32, 6, 1, 1, 1, 1, 1, 1, 1};
    private static final int AMR_HEADER_SIZE = 6; // "#!AMR\n"

    private final File mFile;
    private final RecordStateListener mListener;
    private MediaRecorder mRecorder;
    /**
     * Volatile because stop clears it on the caller's thread while run polls it on the reader
     * thread.
     */
    private volatile boolean mRunning;

    VoiceRecorder(File file, RecordStateListener listener) {
        mFile = file;
        mListener = listener;
    }

    boolean start() {
        try {
            mFile.createNewFile();
            mRecorder = new MediaRecorder();
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mRecorder.setOutputFile(mFile.getAbsolutePath());
            mRecorder.prepare();
            mRecorder.start();
        } catch (Exception e) {
            MLog.e("YayaLiteIM", "record start fail:" + e);
            // Releases a half-built recorder; mRunning stays false, so a later stop does nothing.
            if (mRecorder != null) {
                mRecorder.release();
            }
            mListener.onRecordException(-1, e.toString());
            return false;
        }
        mRunning = true;
        mListener.onRecordStart();
        new Thread(this, "VoiceRecorder").start();
        return true;
    }

    /**
     * Stops the microphone; the reader thread then reads what is left and reports the finish.
     */
    void stop() {
        if (!mRunning) {
            return;
        }
        try {
            // MediaRecorder.stop throws when no valid audio was captured, for example right after
            // start; the exception is logged and release still runs.
            mRecorder.stop();
        } catch (RuntimeException e) {
            MLog.w("YayaLiteIM", "record stop:" + e);
        }
        mRecorder.release();
        mRunning = false;
    }

    @Override
    public void run() {
        byte[] buffer = new byte[4096];
        int have = 0;
        int skip = AMR_HEADER_SIZE;
        long frames = 0;
        try {
            FileInputStream in = new FileInputStream(mFile);
            try {
                boolean last;
                do {
                    // Sampled before reading, so once stop has cleared mRunning, one more full
                    // pass drains the bytes written before the recorder stopped.
                    last = !mRunning;
                    int len;
                    while ((len = in.read(buffer, have, buffer.length - have)) > 0) {
                        have += len;
                        // Header bytes still to skip are taken from the front of the buffer; for
                        // example, a first read of 4 bytes leaves skip at 2 for the next read.
                        int pos = Math.min(skip, have);
                        skip -= pos;
                        // The frame type is in bits 3-6 of the first byte, so 0x3C gives type 7, a
                        // 32-byte frame. Only whole frames are emitted, and a partial frame waits
                        // for more bytes.
                        while (pos < have && pos + FRAME_SIZES[(buffer[pos] >> 3) & 0x0F] <= have) {
                            int size = FRAME_SIZES[(buffer[pos] >> 3) & 0x0F];
                            mListener.onRecordData(Arrays.copyOfRange(buffer, pos, pos + size));
                            frames++;
                            pos += size;
                        }
                        // The leftover partial frame moves to the front of the buffer so that the
                        // next read appends to it.
                        System.arraycopy(buffer, pos, buffer, 0, have - pos);
                        have -= pos;
                    }
                    if (!last) {
                        // While recording continues, the file is polled every 20 ms, about one
                        // frame's length.
                        Thread.sleep(20);
                    }
                } while (!last);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            stop();
            mListener.onRecordException(-1, e.toString());
            return;
        } catch (InterruptedException e) {
            stop();
            mListener.onRecordException(-1, e.toString());
            return;
        }
        // Each AMR-NB frame lasts 20 ms, so 150 frames give 3000 ms.
        mListener.onRecordFinish(mFile.getAbsolutePath(), frames * 20);
    }
}
