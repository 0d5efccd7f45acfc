/*
 * Handles a successful reward. It switches auto-buy off for the book remotely, locally and on the
 * book item, marks the asset, refreshes the view and jumps to the chapter. Then it shows a
 * per-chapter or whole-book toast, chosen by the presenter's fee unit. Nothing runs once the
 * fragment has no activity.
 */
package com.torbedor.iReader.read.ui;

import com.chaozh.iReaderFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.core.fee.FeeManager;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.ui.presenter.BookBrowserPresenter;

class FeeRewardSuccessTask implements Runnable
{
	final FeeRewardCallback callback;
	
	FeeRewardSuccessTask(FeeRewardCallback callback)
	{
		this.callback = callback;
	}
	
	@Override
	public void run()
	{
		if (callback.fragment.getActivity() != null)
		{
			try
			{
				FeeManager.getInstance().setAutoBuyRemote(callback.fragment.mBook.getBookItem().mBookID, false);
				FeeManager.setAutoBuyLocal(callback.fragment.mBook.getBookItem().mBookID, false);
				callback.fragment.mBook.getBookItem().mAutoOrder = 0;
				callback.fragment.setAssetTrue();
				callback.fragment.refreshBookViewAndAdInset();
				// The stored chapter index is passed minus one, so chapter index 3 goes to 2.
				callback.fragment.mCore.onGotoChap(callback.chapterIndex - 1);
			}
			catch (Exception e)
			{
				LOG.e(e);
			}

			// Fee unit 20 takes the per-chapter path, which also marks the current book as
			// charged; any other unit gets the whole-book toast.
			if (((BookBrowserPresenter)callback.fragment.mPresenter).mFeeUnit == 20)
			{
				callback.fragment.setIsCurFee(true);
				APP.showToast(R.string.reward_sucess_chap);			//按章打赏
			}
			else
			{
				APP.showToast(R.string.reward_sucess_full);			//按本打赏
			}
		}		
	}
}
