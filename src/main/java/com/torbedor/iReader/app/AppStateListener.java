/*
 * Callbacks for the whole app moving between the foreground and the background.
 */
package com.torbedor.iReader.app;

/**
 * Told when the app comes to the foreground or goes to the background.
 */
public interface AppStateListener {
    void onApplicationForeground();

    void onApplicationBackground();
}
