package com.torbedor.iReader.voice.media;

import com.torbedor.iReader.voice.entity.ChapterBean;

/**
 * The audiobook player: the chapter it plays (none in this build until an audiobook is played).
 */
public class VoicePlayer {
    private static final VoicePlayer sInstance = new VoicePlayer();
    private ChapterBean mCurrentChapter;

    public static VoicePlayer getInstance() {
        return sInstance;
    }

    public ChapterBean getCurrentChapter() {
        return mCurrentChapter;
    }
}
