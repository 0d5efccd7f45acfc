/*
 * Fetches a picture over the network with a blocking stream, and checks whether a bitmap can still
 * be drawn.
 */
package com.torbedor.iReader.tools;

import android.graphics.Bitmap;

public class BitmapUtil {
    /** Downloads a picture; null when it cannot be had. Call it off the main thread. */
    public static Bitmap getBitmapFromUrl(String url) {
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            // decodeStream returns null for data that is not a picture, so the result is null in
            // that case too. The try closes the stream either way.
            return android.graphics.BitmapFactory.decodeStream(in);
        } catch (java.io.IOException e) {
            return null;
        }
    }

    public static boolean isRecycled(Bitmap bitmap) {
        // A null bitmap counts as recycled, so callers need no separate null check before drawing.
        return bitmap == null || bitmap.isRecycled();
    }

    /** True for no bitmap or a recycled one. */
    public static boolean isInvalid(Bitmap bitmap) {
        return isRecycled(bitmap);
    }
}
