/*
 * Holds one app-wide flag, read through the single eagerly built instance, that tells whether back
 * should return to the book a chapter's-end recommendation came from.
 */
package com.torbedor.iReader.module.idriver.ad;

/**
 * The book recommended at a chapter's end: while the user reads it, back returns to the book it was recommended
 * from; a recommended book put on the shelf is kept there.
 */
public class ChapterRecBookManager {
    private static final ChapterRecBookManager sInstance = new ChapterRecBookManager();
    private boolean mNeedOpenRecordBook;

    public static ChapterRecBookManager getInstance() {
        return sInstance;
    }

    public boolean isNeedOpenRecordBook() {
        return mNeedOpenRecordBook;
    }

    /** The recommended book now is (or is not) on the shelf: back no longer needs to return from it. */
    public void fixAddShelf(int bookId, boolean onShelf) {
        if (onShelf) {
            // An onShelf of false leaves the flag as it was; only true clears it.
            mNeedOpenRecordBook = false;
        }
    }
}
