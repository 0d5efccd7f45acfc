/*
 * A process-wide flag that starts true, so the first read always loads. volatile makes a write
 * from any thread visible at once.
 */
package com.torbedor.iReader.bookshelf.manager;

/**
 * Whether the dramas on the shelf changed since the drama page last read them.
 */
public class ShelfManager {
    private static final ShelfManager sInstance = new ShelfManager();
    private volatile boolean mDataChanged = true;

    public static ShelfManager getInstance() {
        return sInstance;
    }

    public boolean hasDataChanged() {
        return mDataChanged;
    }

    public void setDataChanged(boolean changed) {
        mDataChanged = changed;
    }
}
