/*
 * Robolectric tests for the shared IM singleton. init is called again before each test, with a new
 * cache directory and a media player shadow that reports a 1000 ms length for any source. Every
 * callback goes to the Events inner class, which appends a marker to the events list. The tests
 * poll with waitFor until the list reaches an expected size, then compare its contents. Because im
 * is shared between tests, the test that changes maxRecordSeconds sets it back afterwards.
 */
package com.fenberix.extension;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fenberix.extension.audio.play.PlayListener;
import com.fenberix.extension.audio.record.RecordListener;
import com.fenberix.extension.bean.RichMessage;
import com.fenberix.extension.bean.TextMessage;
import com.fenberix.extension.bean.VoiceMessage;
import com.fenberix.extension.model.UploadFileRespInfo;
import com.fenberix.im.jni.YvNative;
import com.yaya.sdk.RTV;
import com.yaya.sdk.YayaRTV;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/** Job 10 (incoming chat) and the rules under the voice jobs: pieces, re-init, md5, message types, errors. */
@RunWith(RobolectricTestRunner.class)
public class VoiceRulesTest {
    /**
     * Synchronized because callbacks can add from threads other than the test thread. Entries are
     * text markers, file ids or urls as strings, and error codes as Integers.
     */
    final List<Object> events = Collections.synchronizedList(new ArrayList<Object>());
    YayaLiteIM im;
    File dir;

    class Events implements LiteIm.MessageListener, LiteIm.UploadVoiceMessageCallback, PlayListener, RecordListener {
        public void onTextMessage(TextMessage m) { events.add(m.getText() + (Looper.myLooper() == Looper.getMainLooper() ? "@main" : "")); }
        public void onRichMessage(RichMessage m) { events.add("rich:" + m.getText() + "," + m.getRichText()); }
        public void onVoiceMessage(VoiceMessage m) { events.add("voice:" + m.getUrl()); }
        public void onUploadVoiceMessageSuccess(UploadFileRespInfo info) { events.add(info.getFile_id()); }
        public void onUploadVoiceMessageFail(int code, String msg) { events.add(code); }
        public void onPlayStart() { events.add("play"); }
        public void onPlayComplete() { }
        public void onPlayException(int code, String msg) { events.add(code); }
        public void onRecordStart() { }
        public void onRecordException(int code, String msg) { events.add(code); }
        public void onRecordFinish(String path, long duration, String url, String text) { events.add(url); }
    }

    @Before
    public void setUp() {
        im = YayaLiteIM.getInstance();
        im.init(RuntimeEnvironment.getApplication(), RTV.Env.Oversea, "1001");
        dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "rec" + System.nanoTime());
        dir.mkdirs();
        // Gives any data source a 1000 ms length, so the shadow player can prepare and start
        // without real audio.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /**
     * Checks done every 20 ms and fails with "timed out" after 10 s. Idling the main looper on
     * each pass runs anything posted to it, which is how main-thread callbacks reach events during
     * the wait.
     */
    void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    File file(String name, byte[] data) throws Exception {
        File f = new File(dir, name);
        // Opens in append mode, so a second call with the same name adds to the existing bytes.
        // uploadErrors relies on this to write the header and then the frames into the recorder's
        // file.
        try (FileOutputStream out = new FileOutputStream(f, true)) {
            out.write(data);
        }
        return f;
    }

    /**
     * Starts with the 6-byte AMR header and fills the rest with the low byte of each index;
     * voice(8) ends with bytes 6 and 7. A size below 6 makes the arraycopy throw.
     */
    static byte[] voice(int size) {
        byte[] data = new byte[size];
        System.arraycopy("#!AMR\n".getBytes(), 0, data, 0, 6);
        for (int i = 6; i < size; i++) data[i] = (byte) i;
        return data;
    }

    @Test
    public void recordingStopsItselfPastMaxRecordSeconds() throws Exception {
        // With a one-second cap, sleeping 1100 ms and then advancing the main looper by 2 s lets
        // the recorder's stop fire, after which isRecording must turn false.
        im.maxRecordSeconds = 1;
        assertTrue(im.startVoiceRecord(dir.getPath(), new Events()));
        waitFor(() -> im.isRecording);
        Thread.sleep(1100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(() -> !im.isRecording);
        im.maxRecordSeconds = 60;
    }

    @Test
    public void incomingChatReachesMessageListenerOnMainThread() throws Exception {
        im.messageListener = new Events();
        YayaRTV.getInstance().sendTextMessage("hello", null);
        waitFor(() -> events.size() == 1);
        assertEquals("hello@main", events.get(0));
    }

    @Test
    public void messageTypeFollowsTextAndRichText() throws Exception {
        im.messageListener = new Events();
        YayaRTV.getInstance().sendTextMessage(null, null); // neither: dropped
        YayaRTV.getInstance().sendTextMessage("hi", "file:/v.amr");
        YayaRTV.getInstance().sendTextMessage(null, "file:/v.amr");
        YayaRTV.getInstance().sendTextMessage("end", null);
        // Only three events arrive because the null/null message is dropped. Text with rich text
        // gives a rich message, and rich text alone gives a voice message.
        waitFor(() -> events.size() == 3);
        assertEquals(Arrays.<Object>asList("rich:hi,file:/v.amr", "voice:file:/v.amr", "end@main"), events);
    }

    @Test
    public void fileUploadFlagsItsLastPieceAndReinitsOn10000() throws Exception {
        byte[] data = voice(2500);
        File f = file("a.amr", data);
        // 2500 bytes in 1024-byte pieces is 1024 + 1024 + 452, so three pieces, the last one
        // partial.
        assertEquals(3, im.getPieceCount(f, 1024));
        im.uploadVoiceMessage(f.getPath(), new Events());
        waitFor(() -> events.size() == 1);
        // The success callback's file id is a file URI, and the bytes stored behind it must equal
        // the uploaded data.
        assertArrayEquals(data, Files.readAllBytes(new File(new URI((String) events.get(0))).toPath()));

        // The tool lost its state: the first piece gets 10000, the tool is set up again and the
        // piece is sent again.
        File store = new File(System.getProperty("java.io.tmpdir"), "yvtool");
        // listFiles returns null when the directory is missing, so this line depends on the first
        // upload having created it.
        for (File stored : store.listFiles()) stored.delete();
        store.delete();
        im.uploadVoiceMessage(f.getPath(), new Events());
        waitFor(() -> events.size() == 2);
        assertArrayEquals(data, Files.readAllBytes(new File(new URI((String) events.get(1))).toPath()));
    }

    @Test
    public void uploadErrors() throws Exception {
        // A path that does not exist fails the upload with code -4.
        im.uploadVoiceMessage(new File(dir, "missing.amr").getPath(), new Events());
        waitFor(() -> events.size() == 1);
        assertEquals(-4, events.get(0));

        // A tool that only records refuses the first piece (30 frames): the recording stops with -104.
        Events listener = new Events();
        assertTrue(im.startVoiceRecord(dir.getPath(), listener));
        YvNative.setMode(1);
        // 30 frames of 32 bytes each. Every frame starts with 0x3C and the rest of the frame stays
        // zero.
        byte[] frames = new byte[30 * 32];
        for (int i = 0; i < 30; i++) frames[i * 32] = 0x3C;
        // The directory is new for this test, so its only entry is the file the recorder created;
        // the two calls append the header and then the frames to it.
        file(dir.list()[0], "#!AMR\n".getBytes());
        file(dir.list()[0], frames);
        // The recorder's error is at index 1 because index 0 already holds the -4 from the missing
        // file.
        waitFor(() -> events.size() == 2);
        assertEquals(-104, events.get(1));
        assertFalse(im.isRecording);
    }

    @Test
    public void playChecksDownloadAndMd5() throws Exception {
        byte[] data = voice(100);
        String url = file("p.amr", data).toURI().toString();
        // %032x keeps leading zeros, so the hex digest is always 32 characters.
        String md5 = String.format("%032x", new java.math.BigInteger(1,
                java.security.MessageDigest.getInstance("MD5").digest(data)));
        im.startPlayVoiceByUrl(url + ".gone", null, new Events());
        waitFor(() -> events.size() == 1);
        im.startPlayVoiceByUrl(url, "0123456789abcdef0123456789abcdef", new Events());
        waitFor(() -> events.size() == 2);
        // An upper-case copy of the right digest still leads to "play", so the md5 check ignores
        // case. The missing url and the wrong digest each give -103.
        im.startPlayVoiceByUrl(url, md5.toUpperCase(), new Events());
        waitFor(() -> events.size() == 3);
        assertEquals(Arrays.<Object>asList(-103, -103, "play"), events);
        im.stopPlayVoice();
    }
}
