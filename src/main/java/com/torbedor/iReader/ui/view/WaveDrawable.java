/*
 * Draws one sine period across the bounds and fills the area under it down to the bottom edge.
 * startAnimation creates an endless animator once; it moves mPhase from 0 to 2π every 3 seconds
 * and invalidates the drawable, so each draw shifts the wave sideways.
 */
package com.torbedor.iReader.ui.view;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * A header background: a wave in one colour along the bottom, moving sideways once started.
 */
public class WaveDrawable extends Drawable {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private ValueAnimator mAnimator;
    /**
     * Phase in radians, from 0 to 2π; it stays 0 and gives a still wave until the animation
     * starts.
     */
    private float mPhase;

    public WaveDrawable(int color) {
        mPaint.setColor(color);
    }

    public void startAnimation() {
        // The animator is created only once; later calls reuse it.
        if (mAnimator == null) {
            mAnimator = ValueAnimator.ofFloat(0, (float) (2 * Math.PI));
            mAnimator.setDuration(3000);
            mAnimator.setRepeatCount(ValueAnimator.INFINITE);
            mAnimator.addUpdateListener(animation -> {
                mPhase = (Float) animation.getAnimatedValue();
                invalidateSelf();
            });
        }
        // Calling this while the animator is already running leaves it running without a restart.
        if (!mAnimator.isStarted()) {
            mAnimator.start();
        }
    }

    public boolean isAnimating() {
        return mAnimator != null && mAnimator.isStarted();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // For a height of 80: amplitude 10 and base = bottom − 10, so the wave runs between bottom
        // − 20 and bottom.
        float amplitude = bounds.height() / 8f;
        float base = bounds.bottom - amplitude;
        mPath.reset();
        mPath.moveTo(bounds.left, bounds.bottom);
        // Samples every 4 pixels, with one full period across the width; Math.max(1, width) avoids
        // dividing by zero when the bounds are empty.
        for (int x = bounds.left; x <= bounds.right; x += 4) {
            mPath.lineTo(x, base + amplitude * (float) Math.sin(mPhase + 2 * Math.PI * (x - bounds.left) / Math.max(1, bounds.width())));
        }
        // Closing the path at the bottom-right corner fills the area under the wave, even when the
        // width is not a multiple of 4.
        mPath.lineTo(bounds.right, bounds.bottom);
        mPath.close();
        canvas.drawPath(mPath, mPaint);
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
        // Translucent because only the lower part of the bounds is painted.
        return PixelFormat.TRANSLUCENT;
    }
}
