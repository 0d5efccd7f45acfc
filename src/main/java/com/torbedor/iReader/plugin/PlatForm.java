package com.torbedor.iReader.plugin;

import java.io.Serializable;

/**
 * What the host hands to a plugin page: the plugin it serves.
 */
public class PlatForm implements Serializable {
    public final String pluginId;

    public PlatForm(String pluginId) {
        this.pluginId = pluginId;
    }
}
