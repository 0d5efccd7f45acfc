/*
 * Handles the HTTP response of an auto-order request for one chapter. Event 0 closes the progress
 * dialog, and so does a non-string, unparseable or unexpected response. A JSON code of 0 can mark
 * the current book as charged and then hands off to AutoOrderApplyTask on the application handler.
 * Code 50000 posts AutoOrderLimitTask on the UI thread.
 */
package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.OnHttpEventListener;

import org.json.JSONObject;

class AutoOrderHttpListener implements OnHttpEventListener
{
	final BookBrowserFragment fragment;				// 外部类
	final boolean markFee;
	final int chapterId;
	
	AutoOrderHttpListener (BookBrowserFragment fragment, boolean markFee, int chapterId)
	{
		this.fragment = fragment;
		this.markFee = markFee;
		this.chapterId = chapterId;
	}
	
	@Override
	public void onHttpEvent(AbsHttpChannel channel, int what, Object msg)
	{
		// Events other than 0 and 5 are ignored and leave the dialog as it is.
		if (what == 0)
		{
			APP.hideProgressDialog();
		}
		else if (what == 5)
		{
			if (msg == null || !(msg instanceof String))
			{
				APP.hideProgressDialog();
				return;
			}
		    
			try
			{
				final String json = (String)msg;
				JSONObject jsonRoot = new JSONObject(json);
				// optInt returns 0 when "code" is absent, so a response without a code takes the
				// success branch.
				int code = jsonRoot.optInt("code");

				if (code == 0)
				{
					if (markFee)
					{
						fragment.setIsCurFee(true);// 标记书籍是否收费
					}	
					
					IreaderApplication.getInstance().getHandler().post(new AutoOrderApplyTask(this));
				}
				else if (code == 50000)
				{
					fragment.getActivity().runOnUiThread(new AutoOrderLimitTask(this));
					APP.hideProgressDialog();
				}
				else
				{
					APP.hideProgressDialog();
				}
			}
			catch (Exception e)
			{
				APP.hideProgressDialog();
			}
		}
	}
}
