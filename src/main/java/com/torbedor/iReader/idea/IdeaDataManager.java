/*
 * Bound to one book id, it reads a chapter's idea count from the local database and hands it
 * straight to the listener.
 */
package com.torbedor.iReader.idea;

import com.torbedor.iReader.DB.DBAdapter;

/**
 * How many ideas readers left on a chapter of a book.
 */
public class IdeaDataManager {
    public interface OnIdeaNumLoadedListener {
        void onLoaded(int chapter, int count);
    }

    private final long mBookId;

    public IdeaDataManager(long bookId) {
        mBookId = bookId;
    }

    /** Counts the ideas of the chapter (from 1) and tells the listener. */
    public void loadIdeaNum(int chapter, OnIdeaNumLoadedListener listener) {
        // Runs synchronously: the query happens on the calling thread, and the listener is called
        // before loadIdeaNum returns.
        listener.onLoaded(chapter, DBAdapter.getInstance().queryIdeaCount(mBookId, chapter));
    }
}
