/*
 * VolleyLoader hands this to ImageListener.onResponse. Its fields are public and writable, and
 * getBitmap returns mBitmap.
 */
package com.torbedor.iReader.cache;

import android.graphics.Bitmap;

/**
 * A loaded image and the key it is kept under.
 */
public class ImageContainer {
    public Bitmap mBitmap;
    public String mCacheKey;

    public ImageContainer(Bitmap bitmap, String cacheKey) {
        mBitmap = bitmap;
        mCacheKey = cacheKey;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }
}
