package com.torbedor.iReader.voice.entity;

/**
 * A chapter being played.
 */
public class ChapterBean {
    private final String mBookId;
    private final String mChapterId;

    public ChapterBean(String bookId, String chapterId) {
        mBookId = bookId;
        mChapterId = chapterId;
    }

    public String getBookId() {
        return mBookId;
    }

    public String getChapterId() {
        return mChapterId;
    }
}
