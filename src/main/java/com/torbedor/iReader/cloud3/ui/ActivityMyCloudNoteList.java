package com.torbedor.iReader.cloud3.ui;

import com.torbedor.iReader.app.ui.ActivityBase;

/**
 * A screen the router names; it has no content of its own.
 */
public class ActivityMyCloudNoteList extends ActivityBase {
}
