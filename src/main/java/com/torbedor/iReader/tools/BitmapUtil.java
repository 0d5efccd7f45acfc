package com.torbedor.iReader.tools;

import android.graphics.Bitmap;

public class BitmapUtil {
    public static boolean isRecycled(Bitmap bitmap) {
        return bitmap == null || bitmap.isRecycled();
    }
}
