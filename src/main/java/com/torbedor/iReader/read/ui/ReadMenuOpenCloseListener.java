/*
 * Reacts to the reading menu bar opening and closing. Closing adds the TTS double-click tips view
 * if it does not exist yet. Opening clears the idea-guide flag, records a stat event and reports
 * menu exposure at the listeners' sensors position.
 */
package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.read.util.ReadStatUtil;
import com.torbedor.iReader.ui.window.ReadMenu_Bar;

class ReadMenuOpenCloseListener implements ReadMenu_Bar.MenuOpenCloseListener
{
	final TtsMenuListeners listeners;		// 外部类
	
	ReadMenuOpenCloseListener (TtsMenuListeners listeners)
	{
		this.listeners = listeners;
	}

	@Override
	public void menuClose(int from)
	{
		if (listeners.fragment.mTtsDoubleClickTipsView == null)
		{
			listeners.fragment.addTtsTipsView();
		}
	}
	
	@Override
	public void menuOpen(int from)
	{
		if (listeners.fragment.isShowingIdeaGuide)
		{
			listeners.fragment.isShowingIdeaGuide = false;
		}
		
		ReadStatUtil.recordEvent("19-202-300-401-501-e", listeners.fragment.getBookId(), "reading_set");
		
		listeners.fragment.sensorsMenuExpose(listeners.sensorsPosition);
	}
}
