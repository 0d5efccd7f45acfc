/*
 * Detaches a view from its parent ViewGroup; a null view, or one whose parent is not a ViewGroup,
 * is left alone.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.view.View;
import android.view.ViewGroup;

public class BookSHUtil {
    public static void removeFromParent(View view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
