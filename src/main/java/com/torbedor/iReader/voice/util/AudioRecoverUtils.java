package com.torbedor.iReader.voice.util;

import com.torbedor.iReader.voice.AudioPlayEntryUtils;

/**
 * What is being listened to: an audiobook or the TTS voice.
 */
public class AudioRecoverUtils {
    public static String getCurSoundTypeStr() {
        return AudioPlayEntryUtils.isAudioPlaying() ? "audio" : "tts";
    }
}
