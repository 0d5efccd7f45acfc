/*
 * Tracks the edit-mode top and bottom bar animation on the fragment. mEditTopBottomAnimationRun is
 * true from the start of the animation until it ends, and at the end EditTopBottomEndRunnable is
 * posted to the application handler to finish hiding or restoring.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.view.animation.Animation;

import callback.RestoreCallback;

import com.torbedor.iReader.app.IreaderApplication;

class EditTopBottomAnimationListener implements Animation.AnimationListener {

	final BaseFAVFragment fragment;
	final boolean hide;
	final RestoreCallback callback;

	/**
	 * 编辑时隐藏编辑模式顶部和底部tool animation listener
	 */
	EditTopBottomAnimationListener(BaseFAVFragment baseFAVFragment, boolean hide, RestoreCallback callback) {

		this.fragment = baseFAVFragment;
		this.hide = hide;
		this.callback = callback;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// The flag is cleared before the end step is posted, so that step runs with no animation
		// marked as running.
		fragment.mEditTopBottomAnimationRun = false;
		IreaderApplication.getInstance().getHandler().post(new EditTopBottomEndRunnable(this));
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onAnimationStart(Animation animation) {

		fragment.mEditTopBottomAnimationRun = true;
	}
}
