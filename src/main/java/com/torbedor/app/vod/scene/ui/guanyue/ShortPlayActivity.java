package com.torbedor.app.vod.scene.ui.guanyue;

import com.torbedor.iReader.app.ui.ActivityBase;

/**
 * A screen the router names (plain: no content of its own yet).
 */
public class ShortPlayActivity extends ActivityBase {
}
