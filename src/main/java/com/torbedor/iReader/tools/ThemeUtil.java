/*
 * Returns the content and title-bar backgrounds through ThemeManager. A skin key such as
 * "drawable/theme_content_background" gives a flat colour; otherwise the app's own drawable is
 * used.
 */
package com.torbedor.iReader.tools;

import android.graphics.drawable.Drawable;

import com.chaozh.iReaderFree.R;
import com.torbedor.iReader.theme.loader.ThemeManager;

/**
 * The backgrounds of the current skin.
 */
public class ThemeUtil {
    public static Drawable getContentBackground() {
        return ThemeManager.getInstance().getDrawable(R.drawable.theme_content_background);
    }

    public static Drawable getTitleBarBackground() {
        return ThemeManager.getInstance().getDrawable(R.drawable.theme_title_bar_background);
    }
}
