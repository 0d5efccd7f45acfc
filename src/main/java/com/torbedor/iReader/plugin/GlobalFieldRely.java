package com.torbedor.iReader.plugin;

/**
 * App-wide states the modules share.
 */
public class GlobalFieldRely {
    /** A dialog of the app is over the screen: other dialogs wait. */
    public static volatile boolean isShowingGlobalDialog;
}
