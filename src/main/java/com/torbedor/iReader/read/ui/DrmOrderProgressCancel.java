/*
 * Handles a cancelled order progress dialog: after the base cancel handling, it finishes the
 * fragment if the book has not yet opened successfully.
 */
package com.torbedor.iReader.read.ui;

import o8.DrmOrderManager;

class DrmOrderProgressCancel extends DrmOrderManager.ProgressListener
{
	final DrmErrorFooterListener footerListener;
	
	DrmOrderProgressCancel (DrmErrorFooterListener footerListener)
	{
		this.footerListener = footerListener;
	}
	
	@Override
	public void onCancel(Object parent)
	{
		super.onCancel(parent);
		
		if (!footerListener.fragment.mCallOnJNIEventBookOpenSuccess)
		{
			footerListener.fragment.finish();
		}
	}
}
