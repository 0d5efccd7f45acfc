/*
 * WindowReadMenu calls onChangeBright on each user slider move and onSeekBright once on release,
 * with values from 0 to 100.
 */
package com.torbedor.iReader.ui.window;

/**
 * Told of the brightness panel's changes.
 */
public interface ListenerBright {
    void onChangeBright(float bright);
    void onSeekBright(float bright);
    void onSwitchNight(boolean isNight);
    void onSwitchProtectEyes(boolean isProtect);
    void onSwitchSys(boolean isSysBrightness);
}
