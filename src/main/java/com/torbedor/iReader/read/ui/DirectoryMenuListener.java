/*
 * Handles the menu's chapter item: it dismisses the read menu, then posts DirectoryRunnable 100 ms
 * later, so the chapter list opens after the menu has closed.
 */
package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.ui.window.WindowReadMenu;

/**
 * The menu's "chapters" item: the menu closes, then the chapter list opens.
 */
class DirectoryMenuListener implements Runnable {
    final TtsMenuListeners listeners;

    DirectoryMenuListener(TtsMenuListeners listeners) {
        this.listeners = listeners;
    }

    @Override
    public void run() {
        listeners.fragment.mControl.dismiss(WindowReadMenu.ID);
        listeners.fragment.getHandler().postDelayed(new DirectoryRunnable(this), 100L);
    }
}
