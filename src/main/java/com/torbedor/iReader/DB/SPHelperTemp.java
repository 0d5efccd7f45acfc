/*
 * One shared SPHelper over the file ireader_temp, so these states never mix with the settings in
 * ireader.
 */
package com.torbedor.iReader.DB;

/**
 * Preferences of passing states (hints shown, entries tapped), kept apart from the settings.
 */
public class SPHelperTemp extends SPHelper {
    private static final SPHelperTemp sInstance = new SPHelperTemp();

    public static SPHelperTemp getInstance() {
        return sInstance;
    }

    private SPHelperTemp() {
        super("ireader_temp");
    }
}
