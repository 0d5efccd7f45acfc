/*
 * Two callbacks, each carrying the level of the affected window.
 */
package com.torbedor.iReader.ui.window;

/**
 * Told when a window of the reading screen opens or closes.
 */
public interface ListenerWindowStatus {
    void onClosed(int level);
    void onOpened(int level);
}
