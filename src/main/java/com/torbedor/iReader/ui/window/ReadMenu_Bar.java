/*
 * A horizontal LinearLayout with a near-opaque dark background; WindowReadMenu empties it and
 * refills it with its bottom items in setUp.
 */
package com.torbedor.iReader.ui.window;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * The reading menu's bottom bar. It tells when the menu opens and closes.
 */
public class ReadMenu_Bar extends LinearLayout {
    public interface MenuOpenCloseListener {
        void menuClose(int from);

        void menuOpen(int from);
    }

    public ReadMenu_Bar(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setBackgroundColor(0xF0222222);
    }
}
