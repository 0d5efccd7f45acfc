/*
 * ThemeManager.setThemeMode calls onStart first and then exactly one of onSuccess or onFailed, all
 * on the caller's thread.
 */
package com.torbedor.iReader.theme.listener;

/**
 * How loading a skin went.
 */
public interface ThemeLoadListener {
    void onStart();

    void onSuccess();

    void onFailed();
}
