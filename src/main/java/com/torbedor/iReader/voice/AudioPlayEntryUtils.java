package com.torbedor.iReader.voice;

/**
 * The app's audiobook player. No audiobook plays in this build until one is started.
 */
public class AudioPlayEntryUtils {
    private static boolean sPlaying;

    public static boolean isAudioPlaying() {
        return sPlaying;
    }
}
