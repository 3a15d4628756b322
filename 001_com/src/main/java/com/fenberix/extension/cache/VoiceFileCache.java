package com.fenberix.extension.cache;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * The voice files already downloaded (and checked), so a second play needs no download.
 */
public class VoiceFileCache {
    private static final VoiceFileCache sInstance = new VoiceFileCache();
    private final Set<String> mFiles = new HashSet<String>();

    public static VoiceFileCache getInstance() {
        return sInstance;
    }

    public synchronized void add(String path) {
        mFiles.add(path);
    }

    public synchronized boolean contains(String path) {
        return mFiles.contains(path) && new File(path).exists();
    }
}
