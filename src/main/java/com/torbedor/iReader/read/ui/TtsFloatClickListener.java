/*
 * Handles taps on the floating TTS view. Close clears the pending plugin-install start and reports
 * a click in listen-and-read mode. Cover enters TTS when a start is pending or the plugin is
 * missing. Status shows the video-or-VIP offer unless TTS is ready or the user is VIP. The two
 * boolean methods return true only when they have taken their own action.
 */
package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.adThird.AdEventReporter;
import com.torbedor.iReader.privilege.PrivilegeControl;
import com.torbedor.iReader.read.TtsNew.TTSEntryUtils;
import com.torbedor.iReader.read.TtsNew.floatView.TTSFloatingView;

class TtsFloatClickListener implements TTSFloatingView.OnFloatClickListener
{
	final TtsMenuListeners listeners;
	
	TtsFloatClickListener (TtsMenuListeners listeners)
	{
		this.listeners = listeners;
	}
	
	@Override
	public void onFloatCloseClick ()
	{
		// The flag is cleared before the mode check, so it is reset even outside listen-and-read
		// mode.
		listeners.fragment.isCanStartTTSWhenPluginInstall = false;
		if (!listeners.fragment.isInListenAndReadMode())
		{
			return;
		}
		AdEventReporter.reportListenAndReadFloatClick();
	}

	@Override
	public boolean onFloatCoverClick ()
	{
		if (listeners.fragment.isCanStartTTSWhenPluginInstall || !listeners.fragment.isTTSPluginInstalled())
		{
	        listeners.fragment.enterTTSBySoundButton();
	        return true;
		}
		return false;
	}

	@Override
	public boolean onFloatStatusClick ()
	{
		if ((TTSEntryUtils.isTTSReady() || PrivilegeControl.getInstance().isVip())) //已经更新播放器或者是VIP
		{
			if (!listeners.fragment.isInListenAndReadMode())
			{
				// Both paths return false; in listen-and-read mode a click event is reported
				// first.
				return false;
			}
			AdEventReporter.reportListenAndReadFloatClick();
			return false;
		}
		else
		{
			listeners.fragment.showVideoAndBuyVip("VIDEOFREE", "VIDEOUNLOCKTIME", true);// 点击广告和vip过程
			return true;
		}
	}
}
