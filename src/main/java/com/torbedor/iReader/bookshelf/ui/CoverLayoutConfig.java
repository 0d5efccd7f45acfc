/*
 * Pixel sizes computed once from the system display density when the class loads; the fields are
 * static and writable, shared by every cell.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.content.res.Resources;

/**
 * The geometry shared by the shelf's cells, in pixels.
 */
public class CoverLayoutConfig {
    private static final float DENSITY = Resources.getSystem().getDisplayMetrics().density;

    /** Where a drama's cover starts across its cell. */
    public static float translateX = 0;
    /** Space above and below a cover. */
    public static int verticalMargin = (int) (4 * DENSITY);
    /** Space left and right of a book's cover. */
    public static int sideMargin = (int) (8 * DENSITY);
}
