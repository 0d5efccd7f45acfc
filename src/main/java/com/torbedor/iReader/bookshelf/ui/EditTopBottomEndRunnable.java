/*
 * Finishes the edit bar animation once it has ended. When hiding, the bottom bar becomes invisible
 * but keeps its layout space; otherwise the fragment restores its normal state with the listener's
 * callback.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.view.View;

class EditTopBottomEndRunnable implements Runnable {

	/**
	 * 编辑时隐藏编辑模式顶部和底部tool 结束runnable
	 */
	EditTopBottomEndRunnable(EditTopBottomAnimationListener editTopBottomAnimationListener) {

		mEditTopBottomAnimationListener = editTopBottomAnimationListener;
	}

	private EditTopBottomAnimationListener mEditTopBottomAnimationListener;

	@Override
	public void run() {

		if (mEditTopBottomAnimationListener.hide) {
			mEditTopBottomAnimationListener.fragment.mBottomLl.setVisibility(View.INVISIBLE);
		} else {
			mEditTopBottomAnimationListener.fragment.restoreNormal(mEditTopBottomAnimationListener.callback);
		}
	}

}
