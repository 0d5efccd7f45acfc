/*
 * Receives the result of a reward load for one chapter and hands it on. It posts
 * FeeRewardSuccessTask or FeeRewardFailTask to the application handler instead of acting inside
 * the callback.
 */
package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.app.IreaderApplication;

import l9.LoaderNotifyTask;

class FeeRewardCallback implements LoaderNotifyTask.Listener
{
	final BookBrowserFragment fragment;				// 外部类
	final int chapterIndex;
	
	FeeRewardCallback (BookBrowserFragment fragment, int chapterIndex)
	{
		this.fragment = fragment;
		this.chapterIndex = chapterIndex;
	}
	
	@Override
	public void onLoadSuccess(Object obj)
	{
		IreaderApplication.getInstance().getHandler().post(new FeeRewardSuccessTask(this));
	}
	
	@Override
	public void onLoadFail()
	{
		IreaderApplication.getInstance().getHandler().post(new FeeRewardFailTask(this));
	}
}
