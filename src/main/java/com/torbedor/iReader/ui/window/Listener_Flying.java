/*
 * WindowReadMenu calls the left one for a negative horizontal velocity.
 */
package com.torbedor.iReader.ui.window;

/**
 * Told of a fling over the reading menu.
 */
public interface Listener_Flying {
    void onFlyingLeft();
    void onFlyingRight();
}
