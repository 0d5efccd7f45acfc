package com.torbedor.iReader.bookshelf.ui;

import com.torbedor.iReader.app.ui.ActivityBase;

/**
 * The main Activity, opened by the launcher.
 */
public class ActivityBookShelf extends ActivityBase {
}
