/*
 * WindowReadMenu passes its ID as windowId and 0 for both check arguments.
 */
package com.torbedor.iReader.ui.window;

/**
 * Told of a tap on an item of the reading menu: the menu (windowId) and the item's action (window).
 */
public interface ListenerMenuBar {
    void onMenuBar(int windowId, int window, int checkId, int checkType);
}
