package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.app.ui.ActivityBase;

/**
 * The chapter-download test page of the reading menu (a plain page with no content of its own).
 */
public class ActivityTestJie extends ActivityBase {
}
