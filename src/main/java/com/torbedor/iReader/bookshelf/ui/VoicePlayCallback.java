package com.torbedor.iReader.bookshelf.ui;

import com.torbedor.iReader.voice.media.VoicePlayListener;

/**
 * The shelf page's follower of audio playback.
 */
class VoicePlayCallback implements VoicePlayListener {
}
