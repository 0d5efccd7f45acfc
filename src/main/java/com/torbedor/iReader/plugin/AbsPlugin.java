/*
 * Base for plugins; subclasses read the id, fixed at construction, through mPluginId.
 */
package com.torbedor.iReader.plugin;

/**
 * A plugin of the app, known by its id.
 */
public abstract class AbsPlugin {
    protected final String mPluginId;

    protected AbsPlugin(String pluginId) {
        mPluginId = pluginId;
    }
}
