/*
 * Every message is passed to LOG.D under the fixed tag "sudu".
 */
package sudu.util;

import com.torbedor.iReader.tools.LOG;

/**
 * The video views' debug log, through the app's logger.
 */
public class Logger {
    public static void log(String msg) {
        LOG.D("sudu", msg);
    }
}
