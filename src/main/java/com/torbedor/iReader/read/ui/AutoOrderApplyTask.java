/*
 * Runs on the application handler after an auto-order request succeeds, and ends with the chapter
 * fee check. It turns auto-buy on for the book remotely, locally and on the book item, but only
 * when the cached read order's fee info has its auto-buy switch set.
 */
package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.core.fee.FeeManager;
import com.torbedor.iReader.core.serializedEpub.bean.FeePreInfo;
import com.torbedor.iReader.core.serializedEpub.bean.ReadOrder;
import com.torbedor.iReader.ui.presenter.BookBrowserPresenter;

class AutoOrderApplyTask implements Runnable
{
	final AutoOrderHttpListener listener;			// 外部类
	
	AutoOrderApplyTask (AutoOrderHttpListener listener)
	{
		this.listener = listener;
	}
	
	@Override
	public void run()
	{
		String cacheKey = listener.fragment.mBookId + listener.chapterId;
		ReadOrder readOrder = BookBrowserPresenter.mCacheReadOrders.get(cacheKey);
		// The cached order is looked up by the fragment's book id combined with the chapter id. A
		// missing order, or one without fee info, skips the auto-buy step but still reaches
		// chapFee below.
		if (readOrder != null && readOrder.mFeePreInfo != null)
		{
			FeePreInfo feePreInfo = readOrder.mFeePreInfo;
			if (feePreInfo.mAutoBuySwitch)
			{
				FeeManager.getInstance().setAutoBuyRemote(listener.fragment.mBook.getBookItem().mBookID, true);
				FeeManager.setAutoBuyLocal(listener.fragment.mBook.getBookItem().mBookID, true);
				listener.fragment.mBook.getBookItem().mAutoOrder = 1;
			}
		}
		listener.fragment.chapFee(listener.chapterId, false);
	}
}
