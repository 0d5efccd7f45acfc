package com.torbedor.iReader.fileDownload.UI;

import com.torbedor.iReader.app.ui.ActivityBase;

/**
 * A screen the router names; it has no content of its own.
 */
public class ActivityPluginMain extends ActivityBase {
}
