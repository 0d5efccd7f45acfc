package com.torbedor.iReader.ui.activity;

import com.torbedor.iReader.app.ui.ActivityBase;

/**
 * A screen the router names (plain: no content of its own yet).
 */
public class ActivityAbout extends ActivityBase {
}
