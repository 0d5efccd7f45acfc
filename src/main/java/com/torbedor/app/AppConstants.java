/*
 * Builds each path from URL.URL_BASE_PHP on every call instead of caching it; the dg3 path is that
 * base plus "/dg3".
 */
package com.torbedor.app;

import com.torbedor.iReader.app.URL;

/**
 * The shared modules' constants: the p29 URL param and the servers' paths.
 */
public class AppConstants {
    /** The p29 param: the app's platform. */
    public static String getP29Param() {
        return "android";
    }

    public static String getDg3HostPath() {
        return URL.URL_BASE_PHP + "/dg3";
    }

    public static String getDefaultHostPath() {
        return URL.URL_BASE_PHP;
    }
}
