/*
 * Holds only the receiver base type used by ActionManager. A subclass supplies onReceive, which
 * ActionManager calls with the application as the context.
 */
package com.torbedor.iReader.idea;

import android.content.Context;
import android.content.Intent;

/**
 * The in-app broadcasts' receivers.
 */
public class ActionObservable {
    /** Receives the in-app broadcasts it registered for, on the main thread. */
    public abstract static class ActionReceiver {
        public abstract void onReceive(Context context, Intent intent);
    }
}
