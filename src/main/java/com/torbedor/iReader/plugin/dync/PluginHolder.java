/*
 * Plain data filled in by whoever parses the address; unset fields stay null, 0 or false.
 */
package com.torbedor.iReader.plugin.dync;

import android.os.Bundle;

/**
 * A plugin address taken apart: plugin://&lt;mPluginId&gt;/&lt;mPageName&gt;?plugin_version=..&amp;extra=..
 */
public class PluginHolder {
    public String mPluginId;
    public String mPageName;
    public Bundle bundle;
    public String mExtra;
    public double mPluginVersion;
    public boolean mIsInstalled;
}
