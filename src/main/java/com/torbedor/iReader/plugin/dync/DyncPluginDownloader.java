package com.torbedor.iReader.plugin.dync;

import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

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
        return PluginManager.isInstall(pluginId)
                && (version == VERSION_DYNC || version <= PluginManager.getPluginVersion(pluginId));
    }

    /** Downloads and installs on a worker thread; the callback runs on the main thread. */
    public void download(String pluginId, double version, Callback callback) {
        new Thread(() -> {
            boolean installed = false;
            try {
                java.net.URL address = new java.net.URL(URL.URL_BASE_PHP + "/plugin/download?id="
                        + URLEncoder.encode(pluginId, "UTF-8") + "&version=" + version);
                HttpURLConnection connection = (HttpURLConnection) address.openConnection();
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    try (InputStream in = connection.getInputStream()) {
                        byte[] buffer = new byte[4096];
                        for (int n; (n = in.read(buffer)) > 0; ) {
                            body.write(buffer, 0, n);
                        }
                    }
                    PluginManager.install(pluginId, new String(body.toByteArray(), StandardCharsets.UTF_8));
                    installed = true;
                }
                connection.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
            boolean success = installed;
            IreaderApplication.getInstance().runOnUiThread(success ? callback::onInstalled : callback::onError);
        }, "plugin-download").start();
    }
}
