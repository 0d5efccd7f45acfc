/*
 * Applies changes from the brightness panel to the reader configuration. Night and day mode keep
 * separate brightness and auto-brightness settings, and the current read config picks which pair
 * is changed. Manual slider changes switch the matching auto-brightness off and reapply the
 * configured brightness to the activity. The system switch toggles auto-brightness and picks
 * system or configured brightness, and seeks and switches also report analytics events.
 */
package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.adThird.AdEventReporter;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.ui.window.ListenerBright;

class BrightnessListener implements ListenerBright
{
	final TtsMenuListeners listeners;
	
	BrightnessListener (TtsMenuListeners listeners)
	{
		this.listeners = listeners;
	}
	
	@Override
	public void onChangeBright(float bright)
	{
		if (ConfigMgr.getInstance().getReadConfig().isNightMode())
		{
			// Dividing by 100 turns a slider value such as 50 into 0.5 before it reaches the
			// config changer.
			listeners.fragment.mConfigChanger.nightBrightnessTo(bright / 100.0f);
			// Moving the slider by hand turns auto-brightness off for the active mode only; the
			// other mode's setting is untouched.
			listeners.fragment.mConfigChanger.enableNightAutoBrightness(false);
		}
		else
		{
			listeners.fragment.mConfigChanger.brightnessTo(bright / 100.0f);
			listeners.fragment.mConfigChanger.enableAutoBrightness(false);
		}
		listeners.fragment.mIsChangeBrightness = true;
		listeners.fragment.mBookActivity.setBrightnessToConfig();
	}
	
	@Override
	public void onSeekBright(float bright)
	{
		AdEventReporter.reportEvent(listeners.fragment.getBookId(), listeners.fragment.getCurChapterItemId(), "亮度调节");
	}
	
	@Override
	public void onSwitchNight(boolean isNight)
	{
		listeners.fragment.mConfigChanger.enableNightMode(isNight, listeners.fragment.mBook.getNightModeFlag());
	}
	
	@Override
	public void onSwitchProtectEyes(boolean isProtect)
	{
		// The eye-protection switch only records whether an overlay permission check is needed,
		// and then reports the event.
		listeners.fragment.needCheckOverlayPermission = isProtect;
		
		AdEventReporter.reportEvent(listeners.fragment.getBookId(), listeners.fragment.getCurChapterItemId(), "护眼模式");
	}
	
	@Override
	public void onSwitchSys(boolean isSysBrightness)
	{
		// As with the slider, only the active mode's auto-brightness is changed.
		if (ConfigMgr.getInstance().getReadConfig().isNightMode())
		{
			listeners.fragment.mConfigChanger.enableNightAutoBrightness(isSysBrightness);
		}
		else
		{
			listeners.fragment.mConfigChanger.enableAutoBrightness(isSysBrightness);
		}
		// The activity is set to follow the system or the stored config, so the screen changes at
		// once rather than on the next config read.
		if (isSysBrightness)
		{
			listeners.fragment.mBookActivity.setBrightnessToSystem();
			AdEventReporter.reportEvent(listeners.fragment.getBookId(), listeners.fragment.getCurChapterItemId(), "系统亮度开");
		}
		else
		{
			listeners.fragment.mBookActivity.setBrightnessToConfig();
			AdEventReporter.reportEvent(listeners.fragment.getBookId(), listeners.fragment.getCurChapterItemId(), "系统亮度关");
		}
	}
}
