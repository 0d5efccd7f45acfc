/*
 * Wraps one content view in a frame that lets an upward finger drag shift the content up with
 * resistance and springs it back on release. Touches are tracked in dispatchTouchEvent: the down
 * point is stored, moves past the touch slop become a damped translation of the content while the
 * content is sent a cancel, and an up or cancel animates the translation back to zero and then
 * notifies the OnDampEndListener. A thin background strip added at construction is shown while
 * dragging and hidden on release.
 */
package com.torbedor.iReader.ui.view.quitread;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.kangaroo.shengdu.R;
import com.torbedor.iReader.tools.Util;

public class DampView extends FrameLayout {
    private View contentView;
    private int modePull = 1;
    private int modePush = 2;
    /**
     * Bit flags with both set by default; disable sets this to 0, which makes touch handling fall
     * through to the plain frame.
     */
    private int touchMode = modePull | modePush;
    private Point downPoint = new Point();
    /**
     * Cap in pixels on the damped offset, applied before the 0.85 scaling.
     */
    int maxOffset = 200;

    private OnDampEndListener listener;
    // 内容移动距离与手指移动距离的比例
    private float dampFactor = 0.3f;
    int touchSlop;
    /**
     * When true, touches skip the drag handling entirely.
     */
    private boolean locked;
    // Set once a drag has moved the content and cancelled its touch, until the next down.
    private boolean dragged;
    private int measuredWidth;

    private View topBgView;

    /**
     * 计算两点间距离
     */
    public static int distance(Point p1, Point p2) {
        int dx = p1.x - p2.x;
        int dy = p1.y - p2.y;
        // The result is truncated toward zero, so points 3 and 4 pixels apart on each axis give 5.
        return (int) Math.sqrt(dx * dx + dy * dy);
    }

    public DampView(Context context) {
        this(context, null);
    }

    public DampView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DampView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setClickable(true);
        setClipToPadding(false);
        init(context);
    }

    private void init(Context context) {
        // Device-scaled pixel distance a finger must move before the move counts as a drag.
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        topBgView = new View(context);
        topBgView.setBackgroundResource(R.drawable.icon_content_top_bg);

        // Full-width strip 12dp tall, placed at the frame's top by the default FrameLayout
        // gravity.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, Util.dipToPixel2(12));
        addView(topBgView, lp);

        // Kept hidden until a drag passes the slop.
        topBgView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        // The strip is skipped, so the first other child becomes the content, and later children
        // never replace it here.
        if (contentView == null && child != topBgView)
            contentView = child;
    }

    public void disable() {
        touchMode = 0;
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        return super.canScrollHorizontally(direction);
    }

    @Override
    public boolean canScrollVertically(int direction) {
        // Always reports that vertical scrolling is possible in either direction.
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    private boolean canPullDown() {
        return true;
    }

    private boolean canPullUp() {
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // With no content, touch disabled or locked, events go through the normal frame dispatch
        // unchanged.
        if (getChildCount() == 0 || contentView == null || touchMode == 0 || locked) {
            return super.dispatchTouchEvent(ev);
        }
        int move_x = (int) ev.getX();
        int move_y = (int) ev.getY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downPoint.set(move_x, move_y);
                dragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // The slop test uses straight-line distance, so sideways movement also counts
                // toward starting the drag. A drag once started no longer needs the slop.
                if (dragged || distance(downPoint, new Point(move_x, move_y)) >= touchSlop) {
                    // Positive when the finger is above the down point: down at y=500 and now at
                    // y=100 gives 400 * 0.3 = 120, so the content moves to -102.
                    int offset = (int) ((downPoint.y - move_y) * dampFactor);
                    // The strip shows once the slop is passed, even if this move gives no
                    // translation.
                    topBgView.setVisibility(View.VISIBLE);
                    if (canPullDown() && (offset > 0 || dragged)) {
                        // The shift is capped at maxOffset before scaling by 0.85, so the content
                        // moves up at most 170px with the default of 200. Once dragged, a finger
                        // back below the down point puts the content back at rest.
                        dragged = true;
                        contentView.setTranslationY(-(offset > maxOffset ? maxOffset : Math.max(offset, 0)) * 0.85f);
                        // The same event object is turned into a cancel so the content drops any
                        // pending press, click or scroll, and returning true keeps the frame's own
                        // dispatch from seeing it.
                        ev.setAction(MotionEvent.ACTION_CANCEL);
                        contentView.dispatchTouchEvent(ev);
                        return true;
                    } else if (canPullUp() && offset < 0) {
                        // Mirror of the branch above for a downward drag, capped at -maxOffset;
                        // canPullUp gates it.
                        contentView.setTranslationY(-(offset < -maxOffset ? -maxOffset : offset) * 0.85f);
                        ev.setAction(MotionEvent.ACTION_CANCEL);
                        contentView.dispatchTouchEvent(ev);
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                topBgView.setVisibility(View.GONE);
                // With no translation there is nothing to animate and the listener is not called.
                if (contentView.getTranslationY() != 0) {
                    // Springs from the current translation back to 0 over 200 ms.
                    ObjectAnimator oa = ObjectAnimator.ofFloat(contentView, "translationY", contentView.getTranslationY(), 0);
                    oa.setDuration(200);
                    oa.start();
                    oa.addListener(new Animator.AnimatorListener() {

                        @Override
                        public void onAnimationStart(Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // Runs only after the spring-back animation, so the content is at rest
                            // when the listener is called.
                            if (listener != null) {
                                listener.onDampEnd();
                            }
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }
                    });
                }
                break;
            default:
                break;
        }
        // Down events and moves below the slop still reach the content, so taps keep working.
        return super.dispatchTouchEvent(ev);
    }

    public interface OnDampEndListener {
        public void onDampEnd();
    }

    public void setContentView(View child) {
        if (child == null)
            return;

        if (child.getParent() != null) {
            // A child already in this frame is removed so it can be re-added at index 0.
            if (child.getParent() == this)
                removeView(child);
            else
                // 不能从其他ViewGroup中移过来
                return;
        }
        contentView = child;
        // Index 0 draws the content beneath the strip; contentView is already set, so the addView
        // override leaves it as is.
        addView(child, 0);
    }

    public void setOnDampEndListener(OnDampEndListener l) {
        listener = l;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measuredWidth = getMeasuredWidth() + 5;
    }
}
