/*
 * Draws the read time as a row of equal stages with 6-pixel gaps: each stage is painted grey, then
 * filled orange by its share of the progress. Each setter stores its value and invalidates, so
 * onDraw always works from the latest values. The stage count is kept at 1 or more, so the width
 * is never divided by zero.
 */
package cn.soldetix.kkz;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A progress bar in stages: the time read so far over the whole, with a gap between stages.
 */
public class KkzStageProgressBar extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mTotalSeconds;
    private int mCurrentSeconds;
    private int mStageCount = 1;

    public KkzStageProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTotalSeconds(int seconds) {
        mTotalSeconds = seconds;
        invalidate();
    }

    public void setCurrentSeconds(int seconds) {
        mCurrentSeconds = seconds;
        invalidate();
    }

    public int getCurrentSeconds() {
        return mCurrentSeconds;
    }

    public void setStageCount(int count) {
        mStageCount = Math.max(1, count);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float gap = 6;
        float stageWidth = (getWidth() - gap * (mStageCount - 1)) / mStageCount;
        // This is the progress in stage units: 90 of 120 seconds over 4 stages gives 3.0. Time
        // past the total is capped, and a total of 0 or less leaves every stage unfilled.
        float done = mTotalSeconds <= 0 ? 0 : (float) Math.min(mCurrentSeconds, mTotalSeconds) / mTotalSeconds * mStageCount;
        for (int i = 0; i < mStageCount; i++) {
            float left = i * (stageWidth + gap);
            mPaint.setColor(0xFFE0E0E0);
            canvas.drawRect(left, 0, left + stageWidth, getHeight(), mPaint);
            mPaint.setColor(0xFFFF7043);
            // Clamping done - i to [0,1] gives stage i's filled share: with done at 2.5, stages 0
            // and 1 are full, stage 2 is half full and stage 3 is empty.
            canvas.drawRect(left, 0, left + stageWidth * Math.max(0, Math.min(1, done - i)), getHeight(), mPaint);
        }
    }
}
