package com.torbedor.iReader.voice.media;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's audio playback and those who follow it.
 */
public class VoiceMediaManager {
    private static final VoiceMediaManager sInstance = new VoiceMediaManager();
    private final CopyOnWriteArrayList<VoicePlayListener> mListeners = new CopyOnWriteArrayList<>();

    public static VoiceMediaManager getInstance() {
        return sInstance;
    }

    public void addPlayListener(VoicePlayListener listener) {
        mListeners.addIfAbsent(listener);
    }

    public void removePlayListener(VoicePlayListener listener) {
        mListeners.remove(listener);
    }
}
