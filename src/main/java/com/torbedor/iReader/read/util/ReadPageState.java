/*
 * Keeps whether the reader screen is in front in a volatile static flag that any thread can read.
 * update copies the flag's current value into preferences under read_page_in_front. Callers set
 * isReading first and then call update.
 */
package com.torbedor.iReader.read.util;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;

/**
 * Whether the reading screen is the one in front; kept so the next start knows.
 */
public class ReadPageState {
    public static String readerActivityName = Activity_BookBrowser_TXT.class.getName();
    public static volatile boolean isReading;

    public static void update() {
        SPHelper.getInstance().setBoolean("read_page_in_front", isReading);
    }
}
