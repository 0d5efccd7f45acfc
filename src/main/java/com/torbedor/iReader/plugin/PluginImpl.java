/*
 * Answers for one plugin id by asking PluginManager: the bundled list for default install, and the
 * manifest files for its meta.
 */
package com.torbedor.iReader.plugin;

import com.torbedor.iReader.hotfix.Plug_Manifest;

/**
 * A plugin whose pages are classes of the app, listed by its manifest.
 */
public class PluginImpl extends AbsPlugin {
    public PluginImpl(String pluginId) {
        super(pluginId);
    }

    /** A plugin bundled with the app counts as installed. */
    public boolean isDefaultInstalled() {
        return PluginManager.getDefaultPlugin().containsKey(mPluginId);
    }

    public Plug_Manifest getPluginMeta() {
        // Reads every manifest from disk on each call; null when the id has none.
        return PluginManager.getInstalledPlugin().get(mPluginId);
    }
}
