/*
 * Posts EditTopLayoutHideRunnable to the application's handler when the bar's animation ends, so
 * the hide runs after the animation callback returns rather than inside it. The fragment and the
 * hide flag are kept for that runnable.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.view.animation.Animation;

import com.torbedor.iReader.app.IreaderApplication;

/**
 * Listens to the edit top bar's animation: when it ends, the bar is hidden or removed
 * ({@link EditTopLayoutHideRunnable}).
 */
class EditTopLayoutAnimationListener implements Animation.AnimationListener {

	final BaseFAVFragment fragment;
	final boolean hide;

	EditTopLayoutAnimationListener(BaseFAVFragment fragment, boolean hide) {
		this.fragment = fragment;
		this.hide = hide;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		IreaderApplication.getInstance().getHandler().post(new EditTopLayoutHideRunnable(this));
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}
}
