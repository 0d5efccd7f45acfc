/*
 * A single callback that receives the tapped MenuItem object itself.
 */
package com.torbedor.iReader.ui.window;

/**
 * Told of a tap on an item of a menu list.
 */
public interface ListenerSite {
    void onSite(com.torbedor.iReader.ui.extension.pop.item.MenuItem item);
}
