/*
 * Fills the whole canvas with the background colour, then draws the logo unscaled at the centre of
 * the bounds; a null logo gives the colour alone.
 */
package com.torbedor.iReader.ui.view.themeDetail;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * A card still loading: one colour with the logo in its middle.
 */
public class PlaceholderDrawable extends Drawable {
    /**
     * Bitmap filtering smooths the logo; alpha and the colour filter reach only the logo, because
     * drawColor does not use this paint.
     */
    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final int mBgColor;
    private final Bitmap mLogo;

    public PlaceholderDrawable(int bgColor, Bitmap logo) {
        mBgColor = bgColor;
        mLogo = logo;
    }

    @Override
    public void draw(Canvas canvas) {
        // drawColor fills the canvas's whole clip, not just the bounds.
        canvas.drawColor(mBgColor);
        if (mLogo != null) {
            Rect bounds = getBounds();
            // For a bounds centre of (200, 150) and an 80×40 logo, the logo's top-left is drawn at
            // (160, 130).
            canvas.drawBitmap(mLogo, bounds.centerX() - mLogo.getWidth() / 2f, bounds.centerY() - mLogo.getHeight() / 2f, mPaint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Opaque because the background colour covers everything.
        return PixelFormat.OPAQUE;
    }
}
