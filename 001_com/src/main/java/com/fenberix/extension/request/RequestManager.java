package com.fenberix.extension.request;

import java.util.HashMap;
import java.util.Map;

/**
 * Routes the voice tool's replies to the listener registered under the reply's command.
 */
public class RequestManager {
    private static final RequestManager sInstance = new RequestManager();
    private final Map<Integer, ResponseListener> mListeners = new HashMap<Integer, ResponseListener>();

    public static RequestManager getInstance() {
        return sInstance;
    }

    public synchronized void addListener(int cmd, ResponseListener listener) {
        mListeners.put(cmd, listener);
    }

    public synchronized void removeListener(int cmd) {
        mListeners.remove(cmd);
    }

    /**
     * Called by the voice tool with its reply. A reply nobody waits for is dropped.
     */
    public void onResponse(int cmd, RespInfo respInfo) {
        ResponseListener listener;
        synchronized (this) {
            listener = mListeners.get(cmd);
        }
        if (listener != null) {
            listener.onResponse(new ResponseEvent(cmd, respInfo));
        }
    }
}
