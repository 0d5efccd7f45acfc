/*
 * Turns a plugin address into a PluginHolder: the authority becomes the plugin id, the path
 * without its leading slash becomes the page name, and the extra and plugin_version query
 * parameters fill the rest, with the given bundle passed through.
 */
package com.torbedor.iReader.plugin.dync;

import android.net.Uri;
import android.os.Bundle;

/**
 * Reads a plugin:// address into a {@link PluginHolder}; any other address gives null.
 */
public class PluginUrlParser {
    public static PluginHolder queryPlugin(String url, Bundle bundle) {
        Uri uri = Uri.parse(url);
        if (!"plugin".equalsIgnoreCase(uri.getScheme()) || uri.getAuthority() == null) {
            return null;
        }
        PluginHolder holder = new PluginHolder();
        holder.mPluginId = uri.getAuthority();
        String path = uri.getPath();
        // A path of "/" or no path gives an empty page name, while "/detail" gives "detail".
        holder.mPageName = path == null || path.length() <= 1 ? "" : path.substring(1);
        holder.bundle = bundle;
        holder.mExtra = uri.getQueryParameter("extra");
        String version = uri.getQueryParameter("plugin_version");
        // A missing version gives 0; a value that is not a number makes parseDouble throw out of
        // this method.
        holder.mPluginVersion = version == null ? 0 : Double.parseDouble(version);
        return holder;
    }
}
