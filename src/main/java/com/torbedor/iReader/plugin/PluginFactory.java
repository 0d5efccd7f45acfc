/*
 * Every id yields a new PluginImpl; nothing checks that the plugin exists.
 */
package com.torbedor.iReader.plugin;

public class PluginFactory {
    public static AbsPlugin createPlugin(String pluginId) {
        return new PluginImpl(pluginId);
    }
}
