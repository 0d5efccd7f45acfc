/*
 * Only logs the throwable through LOG.e; it is not rethrown.
 */
package com.torbedor.iReader.crashcollect;

import com.torbedor.iReader.tools.LOG;

/**
 * Records a caught, non-fatal crash.
 */
public class CrashHandler {
    public static void throwCustomCrash(Throwable t) {
        LOG.e(t);
    }
}
