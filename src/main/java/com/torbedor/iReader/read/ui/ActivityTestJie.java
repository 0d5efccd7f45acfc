package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.app.ui.ActivityBase;

/**
 * The chapter-download test page of the reading menu (plain: no content of its own yet).
 */
public class ActivityTestJie extends ActivityBase {
}
