/*
 * Runs after the edit top bar animation. It sends message 920046, which
 * BKShelfContainerFragment.handleMessage uses to set pager swiping, and then either hides the edit
 * top layout while keeping its space, or detaches it and nulls the fragment's sort menu and layout
 * fields.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.view.View;

import com.torbedor.iReader.app.APP;

class EditTopLayoutHideRunnable implements Runnable {
	/**
	 * 编辑时隐藏书架顶部编辑条和排序按钮后runnable
	 */
	EditTopLayoutHideRunnable(EditTopLayoutAnimationListener listener) {

		this.listener = listener;
	}

	private EditTopLayoutAnimationListener listener;

	@Override
	public void run() {

		APP.removeMessage(920046);
		APP.sendMessage(920046, 1, 0);
		if (listener.hide) {
			listener.fragment.mEditTopLayout.setVisibility(View.INVISIBLE);
		} else {
			BookSHUtil.removeFromParent(listener.fragment.mEditTopLayout);
			listener.fragment.mSortMenus = null;
			listener.fragment.mEditTopLayout = null;
			listener.fragment.mEditTitleLayout = null;
		}
	}
}
