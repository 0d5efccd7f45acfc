package com.torbedor.iReader.ui.activity;

import com.torbedor.iReader.app.ui.ActivityBase;

/**
 * A screen the router names; it has no content of its own.
 */
public class ClubPlayerActivity extends ActivityBase {
}
