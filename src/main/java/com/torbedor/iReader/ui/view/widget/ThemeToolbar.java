/*
 * An AppCompat Toolbar that sets its back icon and title colour when built; the colour changes
 * later only when onThemeChanged is called.
 */
package com.torbedor.iReader.ui.view.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.Toolbar;

import com.chaozh.iReaderFree.R;
import com.torbedor.iReader.theme.loader.ThemeManager;

/**
 * A screen's title bar with a back button; its title takes the skin's title colour.
 */
public class ThemeToolbar extends Toolbar {
    public ThemeToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setNavigationIcon(R.drawable.ic_toolbar_back);
        onThemeChanged(false);
    }

    public void onThemeChanged(boolean moonMode) {
        // The colour is read from ThemeManager on each call, so the current skin wins.
        setTitleTextColor(ThemeManager.getInstance().getColor(R.color.theme_title_text_color));
    }
}
