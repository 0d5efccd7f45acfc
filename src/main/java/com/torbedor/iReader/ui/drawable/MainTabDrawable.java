/*
 * Paints a main tab's background: a solid colour over all the bounds, then the header drawable
 * stretched across the full width at the top. The header's height follows the width, a third of it
 * when immersive and a quarter otherwise, so setImmersive changes only that height and asks for a
 * redraw.
 */
package com.torbedor.iReader.ui.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.torbedor.iReader.app.APP;

/**
 * The background of a main tab: a colour, with a header picture at the top (drawn with the given alpha); under an
 * immersive status bar the header also covers the bar.
 */
public class MainTabDrawable extends Drawable {
    private final int mColor;
    /**
     * Loaded once in the constructor, which sets its alpha; this class never changes the alpha
     * afterwards.
     */
    private final Drawable mHeader;
    private boolean mImmersive;

    public MainTabDrawable(int color, int headerRes, int headerAlpha) {
        mColor = color;
        mHeader = ContextCompat.getDrawable(APP.getAppContext(), headerRes);
        mHeader.setAlpha(headerAlpha);
    }

    public void setImmersive(boolean immersive) {
        mImmersive = immersive;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        canvas.drawColor(mColor);
        // Example: bounds 1080 wide give a header 360 tall when immersive and 270 tall otherwise.
        int height = bounds.width() / (mImmersive ? 3 : 4);
        mHeader.setBounds(bounds.left, bounds.top, bounds.right, bounds.top + height);
        mHeader.draw(canvas);
    }

    /**
     * Ignored, so neither the colour nor the header's alpha follows this drawable's own alpha.
     */
    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
