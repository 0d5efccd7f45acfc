/*
 * Captures a text selection for a new idea and, when run, builds and shows the idea dialog on the
 * fragment. IdeaDialogCallback reads the captured fields when the idea is shared.
 */
package com.torbedor.iReader.read.ui;

import android.os.Bundle;

import com.torbedor.iReader.idea.IdeaDialog;

class IdeaDialogLauncher implements Runnable
{
	final BookBrowserFragment	 fragment;				// 外部类
	final String 				 paragraphStartId;
	final String 				 paragraphEndId;
	final int 					 startOffset;
	final String 				 quote;
	final double				 ratio;
	final int					 endOffset;
	final Bundle				 bundle;
	
	IdeaDialogLauncher (BookBrowserFragment fragment, String paragraphStartId, String paragraphEndId, int startOffset,
			String quote, double ratio, int endOffset, Bundle bundle)
	{
		this.fragment = fragment;
		this.paragraphStartId = paragraphStartId;
		this.paragraphEndId = paragraphEndId;
		this.startOffset = startOffset;
		this.quote = quote;
		this.ratio = ratio;
		this.endOffset = endOffset;
		this.bundle = bundle;
	}
	
	@Override
	public void run()
	{
		fragment.mIdeaDialog = new IdeaDialog(fragment.getActivity(), new IdeaDialogCallback(this), bundle);
		// Page turning by TTS is switched off before the dialog is shown.
		fragment.setEnableTTSPageTurn(false);
		fragment.mIdeaDialog.show();
	}
}
