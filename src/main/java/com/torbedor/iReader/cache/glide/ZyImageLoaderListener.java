/*
 * A callback pair for one image load. onError gets the failure, the address and a drawable to show
 * in place of the image; onResponse gets the decoded bitmap and its address.
 */
package com.torbedor.iReader.cache.glide;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

/**
 * Told on the main thread how loading an image went.
 */
public interface ZyImageLoaderListener {
    void onError(Exception e, String url, Drawable errorDrawable);

    void onResponse(Bitmap bitmap, String url, boolean isImmediate);
}
