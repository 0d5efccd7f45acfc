package com.torbedor.iReader.voice.media;

/**
 * Follows the app's audio playback.
 */
public interface VoicePlayListener {
}
