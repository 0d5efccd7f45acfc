/*
 * Starts AppServer once per test class and points the server system properties at its address
 * before any test runs.
 */
package com.torbedor.iReader.app;

import com.torbedor.stubserver.AppServer;

import org.junit.BeforeClass;

/**
 * Base of the tests and of the start command: before Robolectric creates the Application, the stand-in server runs
 * and every server setting points at it, so that the start-up's own requests reach it.
 */
public abstract class StandInTest {
    @BeforeClass
    public static void pointAtStandIn() throws Exception {
        String server = AppServer.start();
        for (String setting : new String[]{"ireader.server", "tapad.server", "diagnose.server", "youdao.server"}) {
            System.setProperty(setting, server);
        }
        // The Wi-Fi host is set to the loopback address, not to the server address.
        System.setProperty("ireader.wifi.host", "127.0.0.1");
    }
}
