package com.torbedor.iReader.setting.ui;

import com.torbedor.iReader.app.ui.ActivityBase;

/**
 * A screen the router names; it has no content of its own.
 */
public class ActivityNotificationSetting extends ActivityBase {
}
