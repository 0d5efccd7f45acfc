/*
 * A host contract: callers report named events with string params, and open the capture screen
 * from a given Activity.
 */
package com.torbedor.iReader.Plug;

import android.app.Activity;

import java.util.HashMap;

/**
 * What the host offers its pages and plugins: events, and the QR scanner.
 */
public interface IPlatform {
    void event(String id, HashMap<String, String> params);

    void startCaptureActivity(Activity activity);
}
