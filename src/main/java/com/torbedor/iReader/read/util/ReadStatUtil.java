/*
 * Each method only builds one debug log line under the ReadStat tag; nothing is stored or sent
 * from here. For example, reportPositionClick("menu", "12", "3") logs click menu book=12 page=3,
 * and a null argument prints as null.
 */
package com.torbedor.iReader.read.util;

import com.torbedor.iReader.tools.LOG;

/**
 * Statistics of the reading screen.
 */
public class ReadStatUtil {
    public static void reportPositionClick(String position, String bookId, String page) {
        LOG.D("ReadStat", "click " + position + " book=" + bookId + " page=" + page);
    }

    public static void reportEnterTts(String bookId, String from, int vipStatus) {
        LOG.D("ReadStat", "tts book=" + bookId + " from=" + from + " vip=" + vipStatus);
    }

    public static void reportReadAction(String bookId, String action) {
        LOG.D("ReadStat", "action " + action + " book=" + bookId);
    }

    public static void recordEvent(String position, String bookId, String page) {
        LOG.D("ReadStat", "event " + position + " book=" + bookId + " page=" + page);
    }
}
