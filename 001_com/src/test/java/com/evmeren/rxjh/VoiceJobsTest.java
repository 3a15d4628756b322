/*
 * Drives the voice message and voice chat room features through the static MainActivity calls the
 * engine makes, and observes results through ModMudEngine's static fields. setUp builds the
 * activity, gives InitresView the files directory, launches the game, clears the last voice url,
 * and makes every media source report a 1000 ms duration so playback can start. amr builds AMR
 * data of a chosen number of frames, written into the recording as if from the microphone.
 * Recording, upload and playback finish on other threads, so waitFor polls with a 10 s deadline
 * while idling the main looper.
 */
package com.evmeren.rxjh;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.yaya.sdk.YayaRTV;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;
import java.nio.file.Files;
import java.util.concurrent.Callable;

/** Jobs 9 (voice message) and 11 (voice chat room), driven through MainActivity's statics as the engine calls them. */
@RunWith(RobolectricTestRunner.class)
public class VoiceJobsTest {
    MainActivity activity;

    @Before
    public void setUp() {
        MainActivity.instanceTest = null;
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        InitresView.extFileDir = activity.getExternalFilesDir(null).getPath(); // as the init view before the game sets it
        activity.LaunchGame();
        // Cleared so that a non-null url later can only come from this test's upload.
        ModMudEngine.sVoiceUrl = null;
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    static byte[] amr(int frames) {
        // The 6-byte "#!AMR\n" header plus 32 bytes per frame: 75 frames give 2406 bytes.
        byte[] data = new byte[6 + frames * 32];
        System.arraycopy("#!AMR\n".getBytes(), 0, data, 0, 6);
        for (int i = 0; i < frames; i++) {
            data[6 + i * 32] = 0x3C; // frame type 7 (12.2 kbit/s): 32 bytes
            // The second byte numbers the frame, so no two frames are alike.
            data[7 + i * 32] = (byte) i;
        }
        return data;
    }

    static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void voiceMessageRecordUploadPlayStop() throws Exception {
        assertEquals(0, MainActivity.startVoiceRecord());
        // Names by start time sort in start order, so the greatest name is the file
        // startVoiceRecord just created.
        File recording = null; // the newest: recordings are named by their start time
        for (File f : new File(activity.getVoiceFolder()).listFiles()) {
            if (recording == null || f.getName().compareTo(recording.getName()) > 0) recording = f;
        }
        byte[] voice = amr(75); // as the microphone writes it: two pieces of 30 frames, then the last 15
        // Appended to the file the recorder opened; the uploaded copy is later expected to equal
        // voice exactly.
        try (FileOutputStream out = new FileOutputStream(recording, true)) {
            out.write(voice);
        }
        MainActivity.stopVoiceRecord(false);
        waitFor(() -> ModMudEngine.sVoiceUrl != null);
        // Each AMR frame lasts 20 ms, so 75 frames give 1500 ms.
        assertEquals(1500, ModMudEngine.sVoiceLength);
        // The url is a file URI, and the uploaded copy is compared byte for byte with what was
        // written.
        assertArrayEquals(voice, Files.readAllBytes(new File(new URI(ModMudEngine.sVoiceUrl)).toPath()));

        MainActivity.playVoiceRecord(ModMudEngine.sVoiceUrl);
        waitFor(() -> ModMudEngine.sVoicePlaying);
        MainActivity.stopPlayVoiceRecord();
        waitFor(() -> !ModMudEngine.sVoicePlaying);

        // No url came with the recording: MainActivity uploads the file itself.
        String firstUrl = ModMudEngine.sVoiceUrl;
        MainActivity.stopVoiceRecord(false);
        // With null url arguments MainActivity uploads the file itself, and the length given here,
        // 1200, is passed on.
        activity.onRecordFinish(recording.getPath(), 1200, null, null);
        // Waiting for a url other than the first proves this upload finished.
        waitFor(() -> !firstUrl.equals(ModMudEngine.sVoiceUrl));
        assertEquals(1200, ModMudEngine.sVoiceLength);
        assertArrayEquals(voice, Files.readAllBytes(new File(new URI(ModMudEngine.sVoiceUrl)).toPath()));
    }

    @Test
    public void voiceChatRoom() throws Exception {
        ModMudEngine.sSpeaking = false;
        MainActivity.YayaChatEnterRoom("1001");
        // Entering the room finishes later, so speaking is asked for again on each poll until it
        // is granted.
        waitFor(() -> {
            MainActivity.YayaStartSpeak();
            return ModMudEngine.sSpeaking;
        });
        // 0 is the result reported when speaking started.
        assertEquals(0, ModMudEngine.sSpeakResult);
        MainActivity.YayaPauseLesten();
        assertTrue(YayaRTV.getInstance().isPlayPaused());
        MainActivity.YayaResumeLesten();
        assertFalse(YayaRTV.getInstance().isPlayPaused());
        MainActivity.YayaStopSpeak();
        waitFor(() -> !ModMudEngine.sSpeaking);
        MainActivity.YayaChatLeaveRoom();
        // After the leave is answered, pausing no longer reaches the room, so the player stays
        // unpaused; resumePlay undoes a pause that still reached it, so each poll starts unpaused.
        waitFor(() -> {
            MainActivity.YayaPauseLesten(); // reaches the room only until the logout is answered
            boolean left = !YayaRTV.getInstance().isPlayPaused();
            YayaRTV.getInstance().resumePlay();
            return left;
        });
    }
}
