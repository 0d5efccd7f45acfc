/*
 * Clips its children to a rectangle whose corners are rounded according to a bitmask, then paints
 * a fixed colour over them when night mode is on. setCorners stores the radius and the mask and
 * asks for a redraw. dispatchDraw rebuilds the clip path on every pass from the current size.
 */
package com.torbedor.iReader.View.box;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A vertical box with rounded corners (the corners in the mask are rounded: 1 top left, 2 top right, 4 bottom
 * right, 8 bottom left), dimmed in night mode.
 */
public class NightShadowLinearLayout extends LinearLayout {
    private final Path mClip = new Path();
    private float mRadius;
    private int mCornerMask;

    public NightShadowLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCorners(float radius, int cornerMask) {
        mRadius = radius;
        mCornerMask = cornerMask;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Each corner takes two slots (x radius, y radius) in the order top-left, top-right,
        // bottom-right, bottom-left, so bit n fills slots 2n and 2n+1. For example, mask 5 (1|4)
        // rounds only top-left and bottom-right, and mask 0 leaves a plain rectangle.
        float[] radii = new float[8];
        for (int corner = 0; corner < 4; corner++) {
            if ((mCornerMask & (1 << corner)) != 0) {
                radii[corner * 2] = mRadius;
                radii[corner * 2 + 1] = mRadius;
            }
        }
        mClip.reset();
        mClip.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), radii, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(mClip);
        super.dispatchDraw(canvas);
        canvas.restore();
        if (com.torbedor.iReader.plugin.PluginRely.getEnableNight()) {
            canvas.drawColor(0x66000000);
        }
    }
}
