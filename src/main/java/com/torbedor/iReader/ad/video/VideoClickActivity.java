package com.torbedor.iReader.ad.video;

import com.torbedor.iReader.app.ui.ActivityBase;

/**
 * A screen the router names; it has no content of its own.
 */
public class VideoClickActivity extends ActivityBase {
}
