/*
 * Reuses the container's screen building, but first sets its window to the bottom two thirds of
 * the display.
 */
package com.torbedor.iReader.ui.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.WindowManager;

/**
 * Hosts a screen in a window over the lower part of the display.
 */
public class ActivityNotFullScreen extends ActivityContainer {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.BOTTOM;
        // Two thirds of the display height in pixels: 2400 gives 1600. Integer arithmetic rounds
        // down.
        params.height = getResources().getDisplayMetrics().heightPixels * 2 / 3;
        getWindow().setAttributes(params);
        super.onCreate(savedInstanceState);
    }
}
