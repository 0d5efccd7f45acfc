/*
 * Sends a behaviour-event message to the LOG call for its level. ERROR and WARN each have their
 * own call, and any other level, null included, is logged as info.
 */
package com.torbedor.iReader.Platform.Collection.behavior;

import com.torbedor.iReader.tools.LOG;

/**
 * The log of the app's behaviour events, at their level.
 */
public class BehaviorEventLogger {
    public static void log(String tag, String msg, LOG.LEVEL level) {
        if (level == LOG.LEVEL.ERROR) {
            LOG.E(tag, msg);
        } else if (level == LOG.LEVEL.WARN) {
            LOG.W(tag, msg);
        } else {
            LOG.I(tag, msg);
        }
    }
}
