/*
 * Renders a scroll view's full content into an off-screen bitmap, and writes a bitmap as a PNG
 * into the shared images collection through MediaStore.
 */
package com.torbedor.iReader.tools;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ScrollView;

import java.io.OutputStream;

/**
 * Pictures of screens: a scroll view's whole content, saved to the phone's gallery.
 */
public class ScreenshotUtil {
    public static Bitmap getScrollViewBitmap(ScrollView scrollView) {
        int height = 0;
        for (int i = 0; i < scrollView.getChildCount(); i++) {
            // Summing the children's heights covers content scrolled out of view, not only the
            // visible part.
            height += scrollView.getChildAt(i).getHeight();
        }
        // createBitmap throws for a zero width or height, as with a view not yet laid out, so each
        // side is at least 1. ARGB_8888 takes 4 bytes a pixel, so 1080 by 5000 pixels is
        // 21,600,000 bytes.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, scrollView.getWidth()), Math.max(1, height), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Filled white first, so transparent parts of the views come out white.
        canvas.drawColor(Color.WHITE);
        scrollView.draw(canvas);
        return bitmap;
    }

    /** Saves the picture as a PNG among the gallery's images; false when it could not be written. */
    public static boolean saveBitmapToGallery(Context context, Bitmap bitmap) throws java.io.IOException {
        ContentValues values = new ContentValues();
        // The current milliseconds in the name keep successive saves from sharing a display name.
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "diagnose_" + System.currentTimeMillis() + ".png");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (uri == null) {
            return false;
        }
        try (OutputStream out = context.getContentResolver().openOutputStream(uri)) {
            // A null stream or a failed compress gives false. PNG is lossless, so the quality
            // value 100 has no effect.
            return out != null && bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
