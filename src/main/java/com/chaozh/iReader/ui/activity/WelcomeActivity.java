/*
 * Reads the process-wide isColdStart flag before clearing it, so the first launch in a process
 * counts as cold and every later one as hot. The result stays readable through isHotLaunch for as
 * long as this Activity exists.
 */
package com.chaozh.iReader.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;

/**
 * The launcher Activity: it opens the bookshelf and finishes. A launch after the bookshelf has been
 * opened once in this process is a hot launch.
 */
public class WelcomeActivity extends Activity {
    private boolean mHotLaunch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHotLaunch = !IreaderApplication.isColdStart;
        startActivity(new Intent(this, ActivityBookShelf.class));
        IreaderApplication.isColdStart = false;
        finish();
    }

    public boolean isHotLaunch() {
        return mHotLaunch;
    }
}
