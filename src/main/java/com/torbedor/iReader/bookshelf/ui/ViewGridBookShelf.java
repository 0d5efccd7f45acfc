/*
 * Fixes the grid at three columns that stretch to fill the width, with rows spaced by twice the
 * cover's vertical margin.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.app.Activity;
import android.widget.GridView;

/**
 * The grid the shelf's cells are laid out in.
 */
public class ViewGridBookShelf extends GridView {
    public ViewGridBookShelf(Activity activity, boolean isBookShelf) {
        super(activity);
        setNumColumns(3);
        setStretchMode(STRETCH_COLUMN_WIDTH);
        setVerticalSpacing(CoverLayoutConfig.verticalMargin * 2);
    }
}
