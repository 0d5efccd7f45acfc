/*
 * Floating badge for the listening task: a FloatingLayout that holds one ReadTaskProgressLayout
 * and forwards progress, pop, style and click calls to it. It starts pinned at the top right. When
 * onSideChanged is called it moves its gravity to that side and tells the child which side to open
 * its pop on.
 */
package com.torbedor.iReader.task.listen;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.torbedor.iReader.task.read.OnProgressChangeListener;
import com.torbedor.iReader.task.read.ReadTaskProgressLayout;
import com.torbedor.iReader.task.view.FloatingLayout;
import com.torbedor.iReader.tools.Util;

import pop.PopTypeProvider;

/**
 * 听书任务 浮标
 */
public class ListenTaskFloatingView extends FloatingLayout {
    /**
     * Assigned only in initView, which the constructor calls. Most delegating methods use it
     * without a null check, so they rely on construction having finished.
     */
    private ReadTaskProgressLayout progressLayout;

    public ListenTaskFloatingView(Context context) {
        this(context, null);
    }

    public ListenTaskFloatingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ListenTaskFloatingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // Default params are applied to the container itself before the child is added, which
        // gives the top-right start position.
        setLayoutParams(getDefaultLayoutParams());
        progressLayout = new ReadTaskProgressLayout(context);
        FrameLayout.LayoutParams progressLp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(progressLayout, progressLp);
    }

    public void showDefaultPop() {
        getProgressLayout().showPop(PopTypeProvider.getDefaultPopType());
    }

    public void showPop(int type) {
        getProgressLayout().showPop(type);
    }

    public void showPopText() {
        getProgressLayout().showPopText();
    }

    /**
     * Writes the four inherited offset fields directly; no relayout is requested here.
     */
    public void setOffsets(int nLeft, int nTop, int nRight, int nBottom) {
        offsetLeft = nLeft;
        offsetTop = nTop;
        offsetRight = nRight;
        offsetBottom = nBottom;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The super dispatch runs first, so children still receive the event, but a badge that is
        // not visible reports it as unhandled.
        return super.dispatchTouchEvent(ev) && getVisibility() == VISIBLE;
    }

    @Override
    protected FrameLayout.LayoutParams getDefaultLayoutParams() {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.RIGHT | Gravity.TOP;
        // Starts 170dp below the top and 5dp from the right edge, converted to pixels by
        // Util.dipToPixel2.
        lp.topMargin = Util.dipToPixel2(170);
        lp.rightMargin = Util.dipToPixel2(5);
        return lp;
    }

    @Override
    public void onSideChanged(boolean isLeftToRight) {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
        if (lp != null) {
            // Gravity is reset to TOP before the side bit is ORed in, so the old LEFT or RIGHT bit
            // is dropped rather than combined. For example, false yields TOP|RIGHT.
            lp.gravity = Gravity.TOP;
            int gravity = lp.gravity;
            gravity |= (isLeftToRight ? Gravity.LEFT : Gravity.RIGHT);
            lp.gravity = gravity;

            setLayoutParams(lp);
        }

        if (getProgressLayout() != null) {
            // The pop is set to open on the right exactly when the badge takes RIGHT gravity.
            // Unlike the other delegating methods, this call is guarded against a null child.
            getProgressLayout().setCurUseShowRightPop(!isLeftToRight);
        }
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        // The listener is attached to the progress layout rather than to this container, so the
        // container itself never holds it.
        getProgressLayout().setOnClickListener(l);
    }

    public ReadTaskProgressLayout getProgressLayout() {
        return progressLayout;
    }

    public void hidePopup() {
        getProgressLayout().hidePop();
    }

    public void setProgressChangeListener(OnProgressChangeListener listener) {
        getProgressLayout().setOnProgressChangeListener(listener);
    }

    public void setProgress(int progress) {
        getProgressLayout().setProgress(progress);
    }

    public void setStyleType(int style) {
        getProgressLayout().setStyleType(style);
    }
}
