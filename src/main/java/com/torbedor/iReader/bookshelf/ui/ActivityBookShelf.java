/*
 * Launcher Activity that puts BKShelfContainerFragment into its content area once.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.os.Bundle;

import com.torbedor.iReader.app.ui.ActivityBase;

/**
 * The main Activity, opened by the launcher: its content is the bookshelf.
 */
public class ActivityBookShelf extends ActivityBase {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Skipped on recreation, because the fragment manager restores the existing shelf fragment
        // and adding another would stack a second one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new BKShelfContainerFragment()).commitNow();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs the new-user check on every resume.
        sudu.newuser.NewUserRedPacket.check(this);
    }
}
