// Stand-in for the voice tool's native library and its upload server: it collects the pieces of a
// voice file, stores the whole file in its folder and replies (command 1) through RequestManager
// with the file's URL as its id. No speech-to-text here: the text stays null.
package com.fenberix.im.jni;

import com.fenberix.extension.request.RequestManager;
import com.fenberix.extension.request.RespInfo;
import com.fenberix.extension.request.UploadResponse;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class YvNative {
    // The tool's folder, made by YvToolInit: while it is missing the tool is not initialised.
    private static final File STORE = new File(System.getProperty("java.io.tmpdir"), "yvtool");
    private static final Map<String, ByteArrayOutputStream> sPieces = new HashMap<>();
    private static int sMode;

    public static synchronized void YvToolInit(String appId, String uid, String path, int debug, int oversea) {
        STORE.mkdirs();
    }

    /**
     * 1 records only; 2 uploads; 3 uploads and recognises speech.
     */
    public static synchronized void setMode(int mode) {
        sMode = mode;
    }

    /**
     * Returns 0 when the piece was taken, 10000 when the tool is not initialised, -1 when the mode
     * uploads nothing. The last piece completes the file and the reply follows.
     */
    public static int uploadVoicePiece(String sessionId, byte[] data, int len, int recognize, int last) {
        RespInfo reply;
        synchronized (YvNative.class) {
            if (!STORE.isDirectory()) {
                return 10000;
            }
            if (sMode != 2 && sMode != 3) {
                return -1;
            }
            ByteArrayOutputStream voice = sPieces.get(sessionId);
            if (voice == null) {
                voice = new ByteArrayOutputStream();
                voice.writeBytes("#!AMR\n".getBytes(StandardCharsets.US_ASCII));
                sPieces.put(sessionId, voice);
            }
            voice.write(data, 0, len);
            if (last == 0) {
                return 0;
            }
            sPieces.remove(sessionId);
            File file = new File(STORE, sessionId + ".amr");
            try (FileOutputStream out = new FileOutputStream(file)) {
                voice.writeTo(out);
                reply = new RespInfo(0, new UploadResponse(file.toURI().toString(), null));
            } catch (IOException e) {
                reply = new RespInfo(-1, e.toString());
            }
        }
        RequestManager.getInstance().onResponse(1, reply);
        return 0;
    }
}
