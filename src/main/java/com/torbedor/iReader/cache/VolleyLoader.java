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

    public static VolleyLoader getInstance() {
        return sInstance;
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
