/*
 * A static helper; VolleyLoader uses it to decide whether a kept image can be reused.
 */
package com.torbedor.iReader.cache;

import android.graphics.Bitmap;

/**
 * Checks on kept images.
 */
public class ImageCacheUtil {
    /** True for no bitmap or a recycled one. */
    public static boolean isInvalid(Bitmap bitmap) {
        return com.torbedor.iReader.tools.BitmapUtil.isRecycled(bitmap);
    }
}
