/*
 * Receives the result of a chapter purchase started from the DRM error dialog. If the book has not
 * yet opened, success completes the open. If it has opened, success re-requests the DRM token for
 * the chapter, or records a DRM error and refreshes the fee page when no book item is loaded.
 * Failure stops auto-scroll and reports the chapter download as failed.
 */
package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.app.APP;

import u9.DrmUpdateListener;
import u9.DrmUpdateResult;

class DrmBuyUpdateListener implements DrmUpdateListener 
{
	final DrmErrorFooterListener footerListener;
	
	DrmBuyUpdateListener(DrmErrorFooterListener footerListener)
	{
		this.footerListener = footerListener;
	}

	@Override
	public void update(final DrmUpdateResult result, final boolean isBuyOk, final Object extra)
	{
		// The progress dialog is closed before any branch, so both success and failure leave none
		// showing.
		APP.hideProgressDialog();
		
		if (isBuyOk)
		{
			if (!footerListener.fragment.mCallOnJNIEventBookOpenSuccess)
			{
				footerListener.fragment.onJNIEventBookOpenSuccess();
			}
			else
			{
				if (footerListener.fragment.mBook != null  && footerListener.fragment.mBook.getBookItem() != null)
				{
					footerListener.fragment.onJNIEventDRMTokenInner(footerListener.fragment.mBook.getBookItem().mBookID,
							footerListener.info.chapterId, true);
				}
				else
				{
					footerListener.fragment.mDrmErrorInfo = "MSG_BOOKOPEN_DRM_ERROR_NEED_BUY.isAutoOrder";
					footerListener.fragment.notifyDownLoadChapFinishDrmSync(footerListener.info.bookId, footerListener.info.chapterId, false);
					footerListener.fragment.refreshFeeHtml(footerListener.info.chapterId);
				}
			}
		}
		else
		{
			footerListener.fragment.mCore.onStopAutoScroll();
			footerListener.fragment.mCore.notifyDownLoadChapFinish(false);
		}
	}
}
