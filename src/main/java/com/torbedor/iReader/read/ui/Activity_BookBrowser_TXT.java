/*
 * Hosts the reading fragment, hands it the Activity's extras, and applies the stored brightness
 * when created. The book, chapter and name getters read the fragment found by the content frame
 * id, together with its book and text engine, so they need that fragment to be attached. Reopening
 * a book finishes this Activity and starts a new one for the same shelf row.
 */
package com.torbedor.iReader.read.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.read.Config.ConfigMgr;

/**
 * The reading screen's Activity: it holds {@link BookBrowserFragment} and the window's brightness and bars.
 */
public class Activity_BookBrowser_TXT extends ActivityBase {
    /** The shelf row of the book to open. */
    public static final String EXTRA_BOOK_ROW = "book_row_id";

    /** Opens the book of this shelf row. */
    public static void open(Activity from, long bookRowId) {
        from.startActivity(new Intent(from, Activity_BookBrowser_TXT.class).putExtra(EXTRA_BOOK_ROW, bookRowId));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on a fresh start, because after recreation the fragment manager restores the
        // fragment and adding another would stack two.
        if (savedInstanceState == null) {
            BookBrowserFragment fragment = new BookBrowserFragment();
            fragment.setArguments(getIntent().getExtras());
            getCoverFragmentManager().startDyncFragmentForResult(fragment, 0);
        }
        // Runs on every create, since a new window starts without the brightness set on the old
        // one.
        setBrightnessToConfig();
    }

    private void setWindowBrightness(float brightness) {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.screenBrightness = brightness;
        getWindow().setAttributes(params);
    }

    /** The window takes the brightness of the reading settings (or the system's, when they follow it). */
    public void setBrightnessToConfig() {
        float brightness = ConfigMgr.getInstance().getReadConfig().getBrightness();
        // A negative config value means follow the system, which the window expresses as
        // BRIGHTNESS_OVERRIDE_NONE; a value such as 0.8 is set as is.
        setWindowBrightness(brightness < 0 ? WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE : brightness);
    }

    public void setBrightnessToSystem() {
        setWindowBrightness(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE);
    }

    public void hideSystemStatusBar() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    /** The screen is its reading page: closing it closes the Activity. */
    @Override
    protected boolean isHostOnly() {
        return true;
    }

    private BookBrowserFragment page() {
        return (BookBrowserFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /** The store's id of the open book (0 for a book of the phone). */
    public int getBookId() {
        // Also gives 0 while the fragment has no book yet.
        return page().mBook == null ? 0 : page().mBook.getBookItem().mBookID;
    }

    public String getBookName() {
        return page().getBookName();
    }

    public int getChapterIndex() {
        return page().mCore.getChapIndexCur();
    }

    public String getChapterName() {
        return page().mCore.getChapterName(getChapterIndex());
    }

    public String getBookPath() {
        return page().mBook == null ? null : page().mBook.getBookItem().mFile;
    }

    /** Opens the book again from the shelf (after it was bought or downloaded). */
    public void readBook(int bookId, String path) {
        // The row is read before finish, giving -1 when the intent carried none, and the new
        // screen is opened for that same row.
        long row = getIntent().getLongExtra(EXTRA_BOOK_ROW, -1);
        finish();
        open(this, row);
    }
}
