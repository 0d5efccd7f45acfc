/*
 * VolleyLoader calls exactly one of these per request; isImmediate is true when the image came
 * from memory without a fetch.
 */
package com.torbedor.iReader.cache;

import com.torbedor.iReader.cache.base.ErrorVolley;

/**
 * Told on the main thread how loading an image went.
 */
public interface ImageListener {
    void onErrorResponse(ErrorVolley error);

    void onResponse(ImageContainer container, boolean isImmediate);
}
