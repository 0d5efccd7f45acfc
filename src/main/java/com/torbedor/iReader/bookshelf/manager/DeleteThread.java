/*
 * Deletes rows through DBAdapter on its own thread, then sends MSG_DELETE_DONE to the given
 * handler.
 */
package com.torbedor.iReader.bookshelf.manager;

import android.os.Handler;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.bookshelf.ui.AdNativeImpl;

import java.util.ArrayList;

/**
 * Deletes the selected books (or all books, or all dramas) from the shelf, then tells the shelf page.
 */
public class DeleteThread extends Thread {
    /** Sent to the shelf page's handler when the delete is done. */
    public static final int MSG_DELETE_DONE = 920110;

    private final Handler mHandler;
    private final boolean mSelectAll;
    private final boolean mIsBookShelf;

    public DeleteThread(Handler handler, boolean selectAll, boolean isBookShelf) {
        mHandler = handler;
        mSelectAll = selectAll;
        mIsBookShelf = isBookShelf;
    }

    @Override
    public void run() {
        // Without selectAll, the selected ids are copied into a new list at this moment, so later
        // changes to the selection do not affect the delete. With selectAll, null is passed
        // instead of a list. The second argument is true when this is not the book shelf.
        DBAdapter.getInstance().deleteBooks(mSelectAll ? null : new ArrayList<>(AdNativeImpl.getInstance().getDraggedItems().keySet()),
                !mIsBookShelf);
        mHandler.sendEmptyMessage(MSG_DELETE_DONE);
    }
}
