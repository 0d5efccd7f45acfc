/*
 * A single shared downloader. isPluginInstalled checks the installed manifest's version against
 * the version asked for. download fetches a manifest from the app's server on a new thread and
 * installs it through PluginManager.
 */
package com.torbedor.iReader.plugin.dync;

import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginManager;
import com.torbedor.iReader.tools.NetUtil;

import java.net.URLEncoder;

/**
 * Downloads a plugin's package from the app's server and installs it.
 */
public class DyncPluginDownloader {
    /** The version a plugin address gives for "whichever version is installed". */
    public static final double VERSION_DYNC = -1;

    public interface Callback {
        void onInstalled();

        void onError();
    }

    private static final DyncPluginDownloader sInstance = new DyncPluginDownloader();

    public static DyncPluginDownloader getInstance() {
        return sInstance;
    }

    public boolean isPluginInstalled(String pluginId, double version) {
        // An asked-for version of 2 is met by an installed 2.5 but not by 1.5; VERSION_DYNC
        // accepts any installed version.
        return PluginManager.isInstall(pluginId)
                && (version == VERSION_DYNC || version <= PluginManager.getPluginVersion(pluginId));
    }

    /** Downloads and installs on a worker thread; the callback runs on the main thread. */
    public void download(String pluginId, double version, Callback callback) {
        new Thread(() -> {
            boolean installed = false;
            try {
                // The version is appended as a double: 2 goes out as version=2.0, and VERSION_DYNC
                // goes out as version=-1.0.
                String manifest = NetUtil.get(URL.URL_BASE_PHP + "/plugin/download?id="
                        + URLEncoder.encode(pluginId, "UTF-8") + "&version=" + version);
                if (manifest != null) {
                    PluginManager.install(pluginId, manifest);
                    installed = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Copied into a final local because the lambda cannot capture installed, which
            // changes. A null response or any exception leads to onError.
            boolean success = installed;
            IreaderApplication.getInstance().runOnUiThread(success ? callback::onInstalled : callback::onError);
        }, "plugin-download").start();
    }
}
