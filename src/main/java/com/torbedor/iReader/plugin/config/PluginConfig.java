/*
 * Passes the address and bundle straight to PluginUrlParser.queryPlugin and returns its
 * PluginHolder unchanged; no rules of its own are added.
 */
package com.torbedor.iReader.plugin.config;

import android.os.Bundle;

import com.torbedor.iReader.plugin.dync.PluginHolder;
import com.torbedor.iReader.plugin.dync.PluginUrlParser;

/**
 * The entry of the bundled config plugin (pluginwebdiff_djconfig), which PluginNavigator asks by name which plugin
 * page an address names.
 */
public class PluginConfig {
    public static PluginHolder queryPluginFromUrl(String url, Bundle bundle) {
        return PluginUrlParser.queryPlugin(url, bundle);
    }
}
