/*
 * Shared instance whose status callback only writes the book id, name, status and source to the
 * debug log; it changes no view and no state.
 */
package com.torbedor.iReader.read.TtsNew.floatView;

import com.torbedor.iReader.tools.LOG;

/**
 * The listening float window shown over the app: it follows the state of what is being listened to.
 */
public class FloatWindowHelper {
    private static final FloatWindowHelper sInstance = new FloatWindowHelper();

    public static FloatWindowHelper getInstance() {
        return sInstance;
    }

    public void onStatusChange(int bookId, int bookType, int status, int from, String bookName) {
        LOG.D("FloatWindow", "book " + bookId + " (" + bookName + ") status " + status + " from " + from);
    }
}
