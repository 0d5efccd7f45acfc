/*
 * Only writes one debug log line per entrance exposure, tagged ADEvent, with the position appended
 * to a fixed label.
 */
package com.torbedor.iReader.module.idriver.ad;

import com.torbedor.iReader.tools.LOG;

/**
 * Exposure statistics of the ad entrances.
 */
public class ADEvent {
    public static void adEvent2VideoEntrance(String tacticPos) {
        LOG.D("ADEvent", "video entrance " + tacticPos);
    }

    public static void adEvent2AdWallEntrance(String pos) {
        LOG.D("ADEvent", "ad wall entrance " + pos);
    }
}
