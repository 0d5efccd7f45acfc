/*
 * Keeps one view per id in a SparseArray and adds or removes it as a child of the parent given at
 * construction.
 */
package com.torbedor.iReader.ui.window;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.torbedor.iReader.bookshelf.ui.BookSHUtil;

/**
 * The windows a screen shows over its content, by id.
 */
public class WindowControl {
    private final ViewGroup mParent;
    private final SparseArray<View> mWindows = new SparseArray<>();

    public WindowControl(ViewGroup parent) {
        mParent = parent;
    }

    public void show(int id, View window) {
        // Showing an id that is already up first removes its old view, so two windows never share
        // an id.
        dismiss(id);
        mWindows.put(id, window);
        mParent.addView(window);
    }

    /** Whether the window is shown: a window closed by itself (removed from its parent) no longer counts. */
    public boolean isShowing(int id) {
        View window = mWindows.get(id);
        return window != null && window.getParent() == mParent;
    }

    public void dismiss(int id) {
        View window = mWindows.get(id);
        if (window != null) {
            // An unknown id does nothing.
            mWindows.remove(id);
            BookSHUtil.removeFromParent(window);
        }
    }
}
