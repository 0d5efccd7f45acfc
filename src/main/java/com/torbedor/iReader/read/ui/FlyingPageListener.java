/*
 * Turns fling gestures into page turns: a left fling goes to the next page and a right fling to
 * the previous one, both with (0, 0) as coordinates. Nothing happens while the core is null.
 */
package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.JNI.UICore;
import com.torbedor.iReader.ui.window.Listener_Flying;

class FlyingPageListener implements Listener_Flying
{
	final TtsMenuListeners listeners;
	
	FlyingPageListener (TtsMenuListeners listeners)
	{
		this.listeners = listeners;
	}
	
	@Override
	public void onFlyingLeft()
	{
		UICore core = listeners.fragment.mCore;
		if (core != null)
		{
			core.onNextPage(0, 0);
		}
	}
	
	@Override
	public void onFlyingRight()
	{
		UICore core = listeners.fragment.mCore;
		if (core != null)
		{
			core.onPrevPage(0, 0);
		}
	}
}
