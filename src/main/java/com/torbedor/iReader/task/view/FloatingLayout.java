/*
 * Lets a floating badge be dragged, then docks it to the nearer side. onInterceptTouchEvent
 * records the touch-down point and takes the gesture from child views once the finger passes the
 * touch slop. onTouchEvent then moves the badge by each move's delta, clamped to the parent minus
 * the offset fields. On release or cancel it snaps X to the left or right offset and reports the
 * side through onSideChanged. The offsets stay 0 unless a subclass sets them.
 */
package com.torbedor.iReader.task.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A badge floating over a screen: it can be dragged within the offsets, and on release it docks to the nearer side.
 */
public class FloatingLayout extends FrameLayout {
    protected int offsetLeft;
    protected int offsetTop;
    protected int offsetRight;
    protected int offsetBottom;
    private float mDownX;
    private float mDownY;
    private boolean mDragging;

    public FloatingLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    protected FrameLayout.LayoutParams getDefaultLayoutParams() {
        return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /** The badge docked on the left (isLeftToRight) or the right side. */
    public void onSideChanged(boolean isLeftToRight) {
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getRawX();
            mDownY = ev.getRawY();
            mDragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
            // Distance is measured from the down point, so 10 px right and 10 px down gives 14.1
            // px. Once this exceeds the slop, later events go to onTouchEvent.
            mDragging = Math.hypot(ev.getRawX() - mDownX, ev.getRawY() - mDownY) > slop;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View parent = (View) getParent();
        if (parent == null) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // With a parent 1080 wide, a badge 200 wide and offsets 0, X stays within 0 to
                // 880. If the parent is too narrow, max wins and X becomes offsetLeft.
                setX(Math.max(offsetLeft, Math.min(parent.getWidth() - getWidth() - offsetRight, getX() + ev.getRawX() - mDownX)));
                setY(Math.max(offsetTop, Math.min(parent.getHeight() - getHeight() - offsetBottom, getY() + ev.getRawY() - mDownY)));
                // Resetting the reference point on each move makes the next delta incremental
                // rather than measured from the original touch.
                mDownX = ev.getRawX();
                mDownY = ev.getRawY();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Docks by the badge's center: x 500 with width 200 puts the center at 600, past
                // 540, so the badge snaps right to x 880.
                boolean left = getX() + getWidth() / 2f < parent.getWidth() / 2f;
                setTranslationX(0);
                setX(left ? offsetLeft : parent.getWidth() - getWidth() - offsetRight);
                onSideChanged(left);
                return true;
            default:
                return true;
        }
    }
}
