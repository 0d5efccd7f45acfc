/*
 * Draws the content description centred over the image, after the normal image drawing, sized to
 * fit the padded content area.
 */
package com.torbedor.iReader.ui.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An icon button whose placeholder art is a plain shape: it shows its content description as its word over the
 * image, in white with a dark shadow, so that it reads on any colour.
 */
public class WordImageView extends ImageView {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public WordImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.WHITE);
        mPaint.setTextAlign(Paint.Align.CENTER);
        // A shadow of radius 2, offset 1 pixel down, keeps the white word legible on light art.
        mPaint.setShadowLayer(2, 0, 1, 0xCC000000);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        CharSequence word = getContentDescription();
        if (word != null && word.length() > 0) {
            float width = getWidth() - getPaddingLeft() - getPaddingRight();
            float height = getHeight() - getPaddingTop() - getPaddingBottom();
            // The size is the smaller of 45% of the height and 85% of the width shared per
            // character. For example, a 100 by 40 px area with two characters gives min(18, 42.5)
            // = 18.
            mPaint.setTextSize(Math.min(height * 0.45f, width * 0.85f / word.length()));
            // ascent is negative, so subtracting descent and ascent centres the glyphs' box
            // vertically rather than the baseline.
            canvas.drawText(word.toString(), getPaddingLeft() + width / 2,
                    getPaddingTop() + (height - mPaint.descent() - mPaint.ascent()) / 2, mPaint);
        }
    }
}
