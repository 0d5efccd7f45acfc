/*
 * A singleton lookup of built-in plugin modules by plugin id, backed by a plain, unsynchronized
 * HashMap.
 */
package com.torbedor.iReader.module;

import com.torbedor.iReader.module.idriver.IModule;

import java.util.HashMap;
import java.util.Map;

/**
 * The plugins that are built into the app as modules, by plugin id.
 */
public class ModuleManager {
    private static final ModuleManager sInstance = new ModuleManager();
    private final Map<String, IModule> mModules = new HashMap<>();

    public static ModuleManager instance() {
        return sInstance;
    }

    public boolean isModule(String pluginId) {
        return mModules.containsKey(pluginId);
    }

    /**
     * Returns null for any id that isModule rejects.
     */
    public IModule getModule(String pluginId) {
        return mModules.get(pluginId);
    }
}
