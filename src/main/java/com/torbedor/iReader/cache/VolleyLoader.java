package com.torbedor.iReader.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

/**
 * Decodes the app's bitmaps once and keeps them.
 */
public class VolleyLoader {
    private static final VolleyLoader sInstance = new VolleyLoader();
    private final LruCache<Integer, Bitmap> mCache = new LruCache<>(32);
    private final LruCache<String, Bitmap> mFiles = new LruCache<>(16);

    public static VolleyLoader getInstance() {
        return sInstance;
    }

    /** A picture of the device (by path), decoded once and kept; w and h are the size wanted (0: as it is). */
    public Bitmap get(String path, int w, int h) {
        synchronized (mFiles) {
            Bitmap bitmap = mFiles.get(path);
            if (bitmap == null || bitmap.isRecycled()) {
                bitmap = BitmapFactory.decodeFile(path);
                if (bitmap != null && w > 0 && h > 0) {
                    bitmap = Bitmap.createScaledBitmap(bitmap, w, h, true);
                }
                if (bitmap != null) {
                    mFiles.put(path, bitmap);
                }
            }
            return bitmap;
        }
    }

    public Bitmap get(Context context, int resId) {
        Bitmap bitmap = mCache.get(resId);
        if (bitmap == null || bitmap.isRecycled()) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
            if (bitmap != null) {
                mCache.put(resId, bitmap);
            }
        }
        return bitmap;
    }
}
