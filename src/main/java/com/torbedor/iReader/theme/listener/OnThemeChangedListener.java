/*
 * Callback that ThemeManager.setThemeMode calls on each registered listener after a new skin is
 * applied, passing the night-mode flag from the reading config.
 */
package com.torbedor.iReader.theme.listener;

/**
 * Told when the app's skin or night mode changes, to restyle itself.
 */
public interface OnThemeChangedListener {
    void onThemeChanged(boolean moonMode);
}
