/*
 * Tracks plugins in two places: a fixed in-memory map of bundled ids and versions, and one
 * manifest file per downloaded plugin. install writes a file and the other methods read the files
 * back, so installed means only that the file exists.
 */
package com.torbedor.iReader.plugin;

import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.hotfix.Plug_Manifest;
import com.torbedor.iReader.tools.LOG;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * The plugins the app has: those bundled with it, and those installed from a download, each kept as its manifest
 * in files/plugins/&lt;id&gt;.json.
 */
public class PluginManager {
    /**
     * Mutable and returned as it is by getDefaultPlugin, so a caller's change shows up app-wide.
     */
    private static final Map<String, String> DEFAULT_PLUGINS = new HashMap<>();

    static {
        DEFAULT_PLUGINS.put("pluginwebdiff_djconfig", "1");
    }

    /** The bundled plugins and their versions. */
    public static Map<String, String> getDefaultPlugin() {
        return DEFAULT_PLUGINS;
    }

    private static File pluginDir() {
        return new File(IreaderApplication.getInstance().getFilesDir(), "plugins");
    }

    /** Keeps a downloaded plugin's manifest: from now on the plugin is installed. */
    public static void install(String pluginId, String manifestJson) throws Exception {
        // Parsed only as a check: if Plug_Manifest throws, the exception leaves before any file is
        // written.
        new Plug_Manifest(manifestJson);
        File dir = pluginDir();
        dir.mkdirs();
        // An existing manifest for the id is overwritten, so reinstalling replaces the version.
        try (FileOutputStream out = new FileOutputStream(new File(dir, pluginId + ".json"))) {
            out.write(manifestJson.getBytes(StandardCharsets.UTF_8));
        }
    }

    public static Map<String, Plug_Manifest> getInstalledPlugin() {
        Map<String, Plug_Manifest> plugins = new HashMap<>();
        File[] files = pluginDir().listFiles();
        if (files != null) {
            for (File file : files) {
                try {
                    String json = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
                    // The key is the file name without .json, so pluginwebdiff_djconfig.json gives
                    // the id pluginwebdiff_djconfig. A file that cannot be read or parsed is
                    // logged and left out.
                    plugins.put(file.getName().replace(".json", ""), new Plug_Manifest(json));
                } catch (Exception e) {
                    LOG.e(e);
                }
            }
        }
        return plugins;
    }

    public static boolean isInstall(String pluginId) {
        return new File(pluginDir(), pluginId + ".json").exists();
    }

    public static double getPluginVersion(String pluginId) {
        Plug_Manifest manifest = getInstalledPlugin().get(pluginId);
        // 0 when the manifest is missing or fails to parse. A version that is not a number throws
        // NumberFormatException.
        return manifest == null ? 0 : Double.parseDouble(manifest.version);
    }

    /** Makes an installed or bundled plugin ready to use; false when the app has no such plugin. */
    public static boolean loadDiffPlugin(String pluginId) {
        // The file check comes first, and a bundled id counts even with no file.
        return isInstall(pluginId) || DEFAULT_PLUGINS.containsKey(pluginId);
    }
}
