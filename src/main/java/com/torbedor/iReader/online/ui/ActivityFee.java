package com.torbedor.iReader.online.ui;

import com.torbedor.iReader.app.ui.ActivityBase;

/**
 * A screen the router names (plain: no content of its own yet).
 */
public class ActivityFee extends ActivityBase {
}
