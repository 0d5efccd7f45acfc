/*
 * Draws and animates the reading-task pill that a task manager drives through
 * ITaskProgressLayoutListener. init builds the child views once and hides the pill. setStyleType
 * must then load the drawables; after that, setProgress stores a fill fraction that dispatchDraw
 * paints beneath the children. startAwardAnim and setTipsText(text, coinNum) start animator
 * sequences through startAnimator, which holds only one set at a time in mAnimatorSet. When a set
 * ends, onFinishAnim optionally resets the fill and then notifies the OnProgressChangeListener.
 * mCoinNum and tipsText are shared state read by both paths.
 */
package com.torbedor.iReader.task.read;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Looper;
import androidx.core.graphics.drawable.DrawableCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.kangaroo.shengdu.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

/**
 * Reading-task pill. A background drawable has a progress drawable on top, clipped to a fraction
 * of the tips width. It also holds a coin icon, a sweep line and two stacked text views that slide
 * past each other when coins are added.
 */
public class ReadTaskProgressLayout extends FrameLayout implements ITaskProgressLayoutListener {

	/**
	 * Left padding applied to both tips text views, converted from 7 dp once at class load.
	 */
	public static final int PADDING_LEFT = Util.dipToPixel2(7);
	private Drawable mDrawableArrow;
	private Drawable mDrawableProgress;
	private Drawable mDrawableProgressBg;
	/**
	 * Fill fraction from the last setProgress, normally 0 to 1. It starts at 0, so nothing is
	 * filled until progress arrives.
	 */
	private float mProgressDegree;
	/**
	 * setProgress values are on this scale: 2500 gives a fill fraction of 0.25.
	 */
	private int mMaxProgress = 10000;

	/**
	 * Reused clip rectangle, created in init, so drawProgress allocates nothing per frame.
	 */
	private RectF mRectF;
	private boolean isShowArrow;
	private ImageView mIvCoin, mIvLine;
	/**
	 * The text mTvTips should end on. setTranslationYNormal writes it back on every frame, so it
	 * must hold the final text before a swap starts.
	 */
	private String tipsText;
	/**
	 * mTvTips shows the current text. mTvTips1 is the second line, which moves only during a
	 * coin-change swap.
	 */
	private TextView mTvTips, mTvTips1;
	OnProgressChangeListener mOnProgressChangeListener;

	private RelativeLayout mTipsLayout;
	/**
	 * The one sequence currently held, or null. startAnimator cancels it before starting another,
	 * so sequences never overlap.
	 */
	private AnimatorSet mAnimatorSet;
	/**
	 * -1 means no count received yet. setTipsText(text, coinNum) animates only when the previous
	 * count is above zero.
	 */
	private int mCoinNum = -1;

	/**
	 * Draws nothing until setStyleType has loaded the drawables. The progress drawable keeps full
	 * bounds but is clipped, e.g. width 200 px at 0.25 clips at left + 50.
	 */
	private void drawProgress(Canvas canvas) {
		if (mDrawableProgressBg == null || mTipsLayout == null || mDrawableProgress == null) {
			return;
		}
		int left = mTipsLayout.getLeft();
		int top = mTipsLayout.getTop();
		int right = mTipsLayout.getRight();
		int bottom = mTipsLayout.getBottom();
		// The width is the measured tips width, fixed at 71 dp by init, so a fraction of 1.0 fills
		// the whole tips box.
		int layoutWidth = mTipsLayout.getMeasuredWidth();
		mDrawableProgressBg.setBounds(left, top, right, bottom);
		mDrawableProgressBg.draw(canvas);

		if (mProgressDegree > 0) {
			float fRight = layoutWidth * mProgressDegree;
			mRectF.set(left, top, fRight + left, bottom);
			// save and restore bracket the clip, so the children that dispatchDraw draws
			// afterwards are not cut to the fill width.
			canvas.save();
			canvas.clipRect(mRectF);
			mDrawableProgress.setBounds(left, top, right, bottom);
			mDrawableProgress.draw(canvas);
			canvas.restore();
		}
	}

	private void init(Context context) {
		// setForceDarkAllowed exists only from API 29. Disabling it stops the system recoloring
		// this view; night colors come from STYLE_TYPE_NIGHT instead.
		if (Build.VERSION.SDK_INT >= 29) {
			setForceDarkAllowed(false);
		}
		// ViewGroups are created with willNotDraw set; clearing it gives this view a full draw
		// pass.
		setWillNotDraw(false);

		// This view centers one container. Inside it, the tips box sits 9 dp from the left, and
		// the sweep line and the coin icon sit at the left edge, all vertically centered. The coin
		// is added last, so it draws over the line and the tips.
		FrameLayout container = new FrameLayout(context);
		LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER;

		mTipsLayout = new RelativeLayout(context);
		LayoutParams lpTips = new FrameLayout.LayoutParams(Util.dipToPixel2(71), Util.dipToPixel2(20));
		lpTips.gravity = Gravity.CENTER_VERTICAL;
		lpTips.leftMargin = Util.dipToPixel2(9);
		// With clipping off, the text views, which move by up to a full text height during a swap,
		// are not clipped to the tips box.
		mTipsLayout.setClipToPadding(false);
		mTipsLayout.setClipChildren(false);
		container.addView(mTipsLayout, lpTips);

		mTvTips = new TextView(context);
		mTvTips.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		mTvTips.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
		mTvTips.setTextColor(0xBF333333);
		mTvTips.setGravity(Gravity.CENTER);
		mTvTips.setIncludeFontPadding(false);
		mTvTips.setPadding(PADDING_LEFT, 0, 0, 0);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, Util.dipToPixel2(20));
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		mTipsLayout.addView(mTvTips, layoutParams);
		// mTvTips1 sits in the same centered slot as mTvTips at translation 0. It shows nothing
		// until setTipsText(text, coinNum) gives it the increment text.
		mTvTips1 = new TextView(context);
		mTvTips1.setGravity(Gravity.CENTER);
		mTvTips1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		mTvTips1.setTextColor(0xBF333333);
		mTvTips1.setGravity(Gravity.CENTER);
		mTvTips1.setIncludeFontPadding(false);
		mTvTips1.setPadding(PADDING_LEFT, 0, 0, 0);
		layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, Util.dipToPixel2(20));
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		mTipsLayout.addView(mTvTips1, layoutParams);

		mIvLine = new ImageView(context);
		LayoutParams lpLine = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, Util.dipToPixel2(20));
		lpLine.gravity = Gravity.CENTER_VERTICAL;
		container.addView(mIvLine, lpLine);
		// The line starts transparent; the coin-added sequence makes it visible only while it
		// sweeps.
		mIvLine.setAlpha(0F);

		mIvCoin = new ImageView(context);
		FrameLayout.LayoutParams lpCoin = new FrameLayout.LayoutParams(Util.dipToPixel2(20), Util.dipToPixel2(20));
		lpCoin.gravity = Gravity.CENTER_VERTICAL;
		container.addView(mIvCoin, lpCoin);

		addView(container, lp);
		mRectF = new RectF();
		showRightArrowDrawable(false);
		// The pill starts hidden, and nothing in this class makes it visible again.
		setVisibility(GONE);
	}

	/**
	 * When valueAddAnim is false the fill resets to zero, otherwise it is kept. Either way the listener
	 * hears about it 500 ms later.
	 */
	private void onFinishAnim(boolean valueAddAnim) {
		if (!valueAddAnim) {
			setProgress(0);
		}
		// View.postDelayed runs the callback on the main thread. If the view is not attached, the
		// runnable waits in the view's queue until it is.
		postDelayed(new Runnable() {
			@Override
			public void run() {
				onProgressChange();
			}
		}, 500);
	}

	private void onProgressChange() {
		if (null != mOnProgressChangeListener) {
			mOnProgressChangeListener.onProgressChange();
		}
	}

	/**
	 * invalidate is only allowed on the main thread, so setProgress can be called from any thread
	 * through this.
	 */
	private void preDraw() {
		if (Looper.getMainLooper() == Looper.myLooper()) {
			invalidate();
		} else {
			postInvalidate();
		}
	}

	private void setRest(int type) {
		mTvTips1.setTextColor(0xBF333333);
		setStyleType(styleType);
	}

	// Property "translationYAnim" of the coin-change animation; public, so ObjectAnimator reaches it
	@Keep
	public void setTranslationYAnim(int value) {
		// mTvTips moves up by value while mTvTips1 rises from one text height below. With height
		// 20 and value 5, they sit at -5 and 15; at value 20, mTvTips1 has taken mTvTips's place.
		int height = mTvTips.getMeasuredHeight();
		mTvTips.setTranslationY(-value);
		mTvTips1.setTranslationY(height - value);
	}

	// Property "translationYNormal" of the coin-change animation; public, so ObjectAnimator reaches it
	@Keep
	public void setTranslationYNormal(int value) {
		// Second half of the swap. The stored tips text is written back and mTvTips rises from
		// below as mTvTips1 leaves upward.
		mTvTips.setText(tipsText);
		int height = mTvTips.getMeasuredHeight();
		mTvTips1.setTranslationY(-value);
		mTvTips.setTranslationY(height - value);
	}

	/**
	 * Relies on the measured text height; before layout it is 0 and nothing moves. The two 1500 ms
	 * halves run one after the other, then progress is kept.
	 */
	public void startAddCoinAnim(String tips) {
		this.tipsText = tips;
		int height = mTvTips.getMeasuredHeight();
		// ofInt finds the public setters by name, so these strings must match setTranslationYAnim
		// and setTranslationYNormal, and @Keep preserves those names.
		ObjectAnimator translationYAnim = ObjectAnimator.ofInt(this, "translationYAnim", 0, height);
		translationYAnim.setDuration(1500);
		translationYAnim.setRepeatMode(ObjectAnimator.REVERSE);
		translationYAnim.setRepeatCount(0);
		ObjectAnimator translationYNormal = ObjectAnimator.ofInt(this, "translationYNormal", 0, height);
		translationYNormal.setDuration(1500);
		translationYNormal.setRepeatMode(ObjectAnimator.REVERSE);
		translationYNormal.setRepeatCount(0);
		// With a text height of 20, the first half moves 0 to 20 over 1.5 s and the second half
		// does the same. onFinishAnim(true) follows after 3 s and keeps the fill.
		startAnimator(true, translationYAnim, translationYNormal);
	}

	/**
	 * Runs in sequence: two 1 s pulses to 110% and back. Then the line snaps to x 0, becomes
	 * opaque and sweeps the view's measured width in 300 ms. Then the line is hidden.
	 */
	private void startAddCoinAnim(int addCoin, boolean valueAddAnim) {
		// The tips text becomes the claim label before the pulses start, e.g. addCoin 30 shows
		// 领30币.
		setTipsText("领" + addCoin + "币");

		AnimatorSet animatorAwardScale = new AnimatorSet();
		animatorAwardScale.setInterpolator(new DecelerateInterpolator());
		animatorAwardScale
				.playTogether(ObjectAnimator.ofFloat(this, SCALE_X, 1.0f, 1.1f, 1.0f), ObjectAnimator.ofFloat(this, SCALE_Y, 1.0f, 1.1f, 1.0f));
		animatorAwardScale.setDuration(1000);

		AnimatorSet animatorAwardScale1 = new AnimatorSet();
		animatorAwardScale1.setInterpolator(new DecelerateInterpolator());
		animatorAwardScale1
				.playTogether(ObjectAnimator.ofFloat(this, SCALE_X, 1.0f, 1.1f, 1.0f), ObjectAnimator.ofFloat(this, SCALE_Y, 1.0f, 1.1f, 1.0f));
		animatorAwardScale1.setDuration(1000);

		ObjectAnimator transX = ObjectAnimator.ofFloat(mIvLine, TRANSLATION_X, 0);
		transX.setDuration(0);
		ObjectAnimator alpha = ObjectAnimator.ofFloat(mIvLine, ALPHA, 1f);
		alpha.setDuration(0);
		// getMeasuredWidth is read now, when the sequence is built, so a pill that has not been
		// measured gives 0 and the line does not travel.
		ObjectAnimator transX1 = ObjectAnimator.ofFloat(mIvLine, TRANSLATION_X, getMeasuredWidth());
		transX1.setDuration(300);
		AnimatorSet animatorAwardLine = new AnimatorSet();
		animatorAwardLine.setInterpolator(new LinearInterpolator());
		// All three start together: the 0 ms snap and fade-in finish at once, and the 300 ms move
		// carries the line across.
		animatorAwardLine.playTogether(transX, alpha, transX1);

		AnimatorSet animatorAwardLineAlpha = new AnimatorSet();
		animatorAwardLineAlpha.setInterpolator(new DecelerateInterpolator());
		animatorAwardLineAlpha.playTogether(ObjectAnimator.ofFloat(mIvLine, ALPHA, 0f));
		animatorAwardLineAlpha.setDuration(0);

		AnimatorSet animatorAwardLineAlpha1 = new AnimatorSet();
		animatorAwardLineAlpha1.playTogether(ObjectAnimator.ofFloat(mIvLine, ALPHA, 0f));
		animatorAwardLineAlpha1.setDuration(300);

		// The total is 1 + 1 + 0.3 + 0 + 0.3 s, about 2.6 s, before onFinishAnim runs with
		// valueAddAnim.
		startAnimator(valueAddAnim, animatorAwardScale, animatorAwardScale1, animatorAwardLine, animatorAwardLineAlpha, animatorAwardLineAlpha1);

	}

	/**
	 * Plays the animators one after another, stopping any sequence still running. onAnimationEnd
	 * also fires after cancel(), so a stopped sequence still reaches onFinishAnim.
	 */
	private void startAnimator(boolean valueAddAnim, Animator... animators) {
		// Cancelling the old set runs its end callback first, so its onFinishAnim (a possible fill
		// reset and a delayed notify) happens before the new set starts.
		stopAwardAnim();
		mAnimatorSet = new AnimatorSet();
		mAnimatorSet.playSequentially(animators);
		mAnimatorSet.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animator) {
			}

			@Override
			public void onAnimationEnd(Animator animator) {
				onFinishAnim(valueAddAnim);
			}

			@Override
			public void onAnimationCancel(Animator animator) {
			}

			@Override
			public void onAnimationRepeat(Animator animator) {
			}
		});
		mAnimatorSet.start();
	}

	/**
	 * No animation here: the total is shown and the finish path runs at once.
	 */
	private void startCoinAnim(int coinNum, boolean valueAddAnim) {
		// coinNum 150 shows 150币. With valueAddAnim false the fill resets to 0 at once, and the
		// listener still hears 500 ms later.
		setTipsText(coinNum + "币");
		onFinishAnim(valueAddAnim);
	}

	private void stopAwardAnim() {
		if (mAnimatorSet != null) {
			mAnimatorSet.cancel();
			mAnimatorSet = null;
		}
	}

	/**
	 * setCompoundDrawables uses the drawable's existing bounds, which setStyleType sets. Before
	 * that mDrawableArrow is null and no arrow shows.
	 */
	private void updateArrowResource() {
		if (mTvTips == null) {
			return;
		}
		if (isShowArrow) {
			mTvTips.setCompoundDrawables(null, null, mDrawableArrow, null);
		} else {
			mTvTips.setCompoundDrawables(null, null, null, null);
		}
	}

	public ReadTaskProgressLayout(@NonNull Context context) {
		super(context);
		// All three constructors run the same init, so a pill inflated from XML gets the same
		// children; attrs are not read.
		init(context);
	}


	public ReadTaskProgressLayout(@NonNull final Context context, @Nullable final AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ReadTaskProgressLayout(@NonNull final Context context, @Nullable final AttributeSet attrs, final int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}


	@Override
	protected void dispatchDraw(Canvas canvas) {
		// The progress is drawn before the children so the text and coin icon stay on top of it.
		drawProgress(canvas);
		super.dispatchDraw(canvas);
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		// Stopping the set still triggers onFinishAnim through its end callback.
		if (visibility != VISIBLE) {
			stopAwardAnim();
		}
	}

	@Override
	public void setOnProgressChangeListener(OnProgressChangeListener listener) {
		mOnProgressChangeListener = listener;
	}

	@Override
	public void setProgress(int progress) {
		// Only the upper end is clamped: 12000 becomes 10000, a fraction of 1.0. A negative value
		// gives a negative fraction, which drawProgress skips.
		if (progress > mMaxProgress) {
			progress = mMaxProgress;
		}
		// Float division keeps small steps, e.g. 1 gives 0.0001 rather than rounding to 0.
		float progressDegree = progress * 1f / mMaxProgress;
		// Skips the redraw when the fraction is unchanged.
		if (progressDegree == mProgressDegree) {
			return;
		}
		if (PluginRely.isDebuggable()) {
			LOG.D("ReadTaskProgressManager", "layout.setProgress: " + progressDegree);
		}
		mProgressDegree = progressDegree;
		preDraw();
	}

	/**
	 * Style codes for setStyleType. LISTEN and CARTOON use the common progress, coin and line art
	 * with white text and differ only in background; NIGHT has its own set.
	 */
	public static final int STYLE_TYPE_COMMON = 1;
	public static final int STYLE_TYPE_NIGHT = 2;
	public static final int STYLE_TYPE_CARTOON = 3;
	public static final int STYLE_TYPE_LISTEN = 4;
	/**
	 * The last type passed to setStyleType.
	 */
	private int styleType;

	/**
	 * Any unknown type falls through to the common style. The drawables loaded here are needed
	 * before any progress is drawn.
	 */
	@Override
	public void setStyleType(int type) {

		this.styleType = type;
		int coinRes, lineRes;
		int txtColor, bgRes, progressRes;
		switch (type) {
			case STYLE_TYPE_LISTEN:
				bgRes = R.drawable.ic_read_task_progress_bg_listen;
				progressRes = R.drawable.ic_read_task_progress;
				coinRes = R.drawable.ic_read_task_coin;
				lineRes = R.drawable.ic_read_task_line;
				txtColor = 0xffffffff;
				break;
			case STYLE_TYPE_NIGHT:
				bgRes = R.drawable.ic_read_task_progress_bg_night;
				progressRes = R.drawable.ic_read_task_progress_night;
				coinRes = R.drawable.ic_read_task_coin_night;
				lineRes = R.drawable.ic_read_task_line_night;
				txtColor = 0xff8D8D8D;
				break;
			case STYLE_TYPE_CARTOON:
				bgRes = R.drawable.ic_read_task_progress_bg_cartoon;
				progressRes = R.drawable.ic_read_task_progress;
				coinRes = R.drawable.ic_read_task_coin;
				lineRes = R.drawable.ic_read_task_line;
				txtColor = 0xffffffff;
				break;
			case STYLE_TYPE_COMMON:

			default:
				bgRes = R.drawable.ic_read_task_progress_bg;
				progressRes = R.drawable.ic_read_task_progress;
				coinRes = R.drawable.ic_read_task_coin;
				lineRes = R.drawable.ic_read_task_line;
				txtColor = 0xBF333333;
				break;
		}
		mTvTips.setTextColor(txtColor);
		mTvTips1.setTextColor(txtColor);
		// There is no invalidate here, so the new drawables appear on the next draw pass.
		mDrawableProgressBg = getContext().getDrawable(bgRes);
		mDrawableProgress = getContext().getDrawable(progressRes);

		// The arrow is reloaded and retinted on every style change, so its color follows txtColor.
		Drawable arrowDrawable = APP.getResources().getDrawable(R.drawable.ic_task_arrow);
		// Bounds are set to the minimum size because setCompoundDrawables does not size the
		// drawable itself.
		arrowDrawable.setBounds(0, 0, arrowDrawable.getMinimumWidth(), arrowDrawable.getMinimumHeight());
		DrawableCompat.setTint(DrawableCompat.wrap(arrowDrawable), txtColor);
		mDrawableArrow = arrowDrawable;
		// Needed because the arrow object changed; isShowArrow alone does not swap the drawable on
		// the text view.
		updateArrowResource();
		mIvCoin.setImageResource(coinRes);
		mIvLine.setImageResource(lineRes);
	}

	@Keep
	public void setTipsPadding(int leftPadding) {
		// Left padding narrows the area the centered texts use inside the fixed-width tips box.
		// The null check covers calls made before init.
		if (mTipsLayout != null) {
			mTipsLayout.setPadding(leftPadding, 0, 0, 0);
		}
	}

	@Override
	public void setTipsText(String text) {
		if (mTvTips == null) {
			return;
		}
		// setTranslationYNormal writes tipsText on each frame, so a text set here during a running
		// swap replaces the one the swap ends on.
		tipsText = text;
		mTvTips.setText(tipsText);
	}

	@Override
	public void showRightArrowDrawable(final boolean show) {
		// An unchanged value returns early, so the call from init with false does nothing.
		if (show == isShowArrow) {
			return;
		}
		isShowArrow = show;
		updateArrowResource();
	}

	@Override
	public void startAwardAnim(int addCoin, int allCoin, int coinNum, boolean valueAddAnim) {
		// A positive addCoin runs the pulse and line sequence with the added amount. Otherwise
		// only the total is shown. coinNum is stored as the base for the next setTipsText(text,
		// coinNum).
		boolean coinAdd = addCoin > 0;
		mCoinNum = coinNum;
		if (coinAdd) {
			startAddCoinAnim(addCoin, valueAddAnim);
		} else {
			startCoinAnim(allCoin, valueAddAnim);
		}
	}

	@Override
	public void setTipsText(String text, int coinNum) {
		if (mTvTips == null) {
			return;
		}
		// With a previous count of 120 and coinNum 150, "+30币" slides in. A first count (mCoinNum
		// -1 or 0) or an unchanged or lower count just sets the text. The new count is always
		// stored.
		int addCoin = coinNum - mCoinNum;
		tipsText = text;
		if (mCoinNum > 0 && addCoin > 0) {
			// mTvTips1 carries the increment while mTvTips still shows the old text; the swap then
			// brings in text through tipsText.
			mTvTips1.setText("+" + addCoin + "币");
			startAddCoinAnim(text);
		} else {
			mTvTips.setText(tipsText);
		}
		mCoinNum = coinNum;
	}

	@Override
	public View getView() {
		return this;
	}

	private android.widget.PopupWindow mPop;
	private boolean mShowRightPop;

	/** The pop bubble goes on the pill's right (true) or left side. */
	public void setCurUseShowRightPop(boolean showRight) {
		mShowRightPop = showRight;
	}

	/** Shows the pop bubble of the type (see PopTypeProvider) beside the pill. */
	public void showPop(int type) {
		// Only TYPE_DOUBLE_COIN picks the double text; every other type gets the default text.
		showPopBubble(getResources().getString(type == pop.PopTypeProvider.TYPE_DOUBLE_COIN
				? com.chaozh.iReaderFree.R.string.task_pop_double : com.chaozh.iReaderFree.R.string.task_pop_default));
	}

	/** Shows the tips text in the pop bubble. */
	public void showPopText() {
		// Repeats whatever mTvTips shows at this moment, including a claim label set by
		// startAwardAnim.
		showPopBubble(mTvTips.getText().toString());
	}

	private void showPopBubble(String text) {
		// Any open bubble is dismissed first, so at most one is shown.
		hidePop();
		// A pill with no window token cannot host a popup, so an unattached pill shows nothing.
		if (getWindowToken() == null) {
			return;
		}
		TextView bubble = new TextView(getContext());
		bubble.setText(text);
		bubble.setTextColor(0xFFFFFFFF);
		bubble.setBackground(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(10), 0xE6333333));
		bubble.setPadding(Util.dipToPixel2(8), Util.dipToPixel2(4), Util.dipToPixel2(8), Util.dipToPixel2(4));
		mPop = new android.widget.PopupWindow(bubble, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The bubble is measured before showing so its width is known for left placement.
		bubble.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
		// For the right side, an offset of the pill's width starts the bubble at the pill's right
		// edge. For the left side, minus the bubble width ends it at the pill's left edge. With a
		// 180 px pill and a 120 px bubble, the offsets are 180 or -120.
		int x = mShowRightPop ? getWidth() : -bubble.getMeasuredWidth();
		// showAsDropDown anchors below the pill, and a y offset of minus the pill height lifts the
		// bubble to the pill's top edge.
		mPop.showAsDropDown(this, x, -getHeight());
	}

	public void hidePop() {
		if (mPop != null) {
			mPop.dismiss();
			mPop = null;
		}
	}
}
