/*
 * Builds the reading menu's "more" list from its flags and shows it as a dialog. A chosen item is
 * first passed to the site listener, if one is set, then to the menu bar with its action and the
 * caller's checkType, under the read menu's window id.
 */
package com.torbedor.iReader.read.ui;

import android.app.Activity;
import android.app.AlertDialog;

import com.chaozh.iReaderFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.read.Book.Book;
import com.torbedor.iReader.ui.extension.pop.item.MenuItem;
import com.torbedor.iReader.ui.window.ListenerMenuBar;
import com.torbedor.iReader.ui.window.ListenerSite;
import com.torbedor.iReader.ui.window.WindowControl;
import com.torbedor.iReader.ui.window.WindowReadMenu;

import java.util.ArrayList;
import java.util.List;

/**
 * The reading menu's "more" list: each item is told to the site listener, then runs its menu action.
 */
class ReadMoreMenuDialog {
    /**
     * The share entry's id; its action, the last constructor argument, is a different number.
     */
    static final int SITE_SHARE = 19;

    private final Book mBook;
    private ListenerSite mSiteListener;

    ReadMoreMenuDialog(Book book) {
        mBook = book;
    }

    void setSiteListener(ListenerSite listener) {
        mSiteListener = listener;
    }

    /**
     * Shows the list. showNotify: the book takes update notices (isNotifyOn: they are on); closeCircle: no book
     * circle; hasBookMark: the page shown has a bookmark.
     */
    void show(Activity activity, WindowControl control, ListenerMenuBar menuBar, boolean showNotify, boolean isNotifyOn,
              boolean showShare, boolean closeCircle, int checkType, int width, boolean hasBookMark, boolean showIdea) {
        List<MenuItem> items = new ArrayList<>();
        items.add(new MenuItem(17, APP.getString(R.string.read_more_detail), 17));
        // The bookmark entry toggles: delete when the page shown has a mark, add otherwise, each
        // with its own number.
        items.add(new MenuItem(hasBookMark ? 16 : 3, APP.getString(hasBookMark ? R.string.read_menu_mark_delete : R.string.read_menu_mark), hasBookMark ? 16 : 3));
        if (showNotify) {
            items.add(new MenuItem(21, APP.getString(isNotifyOn ? R.string.read_more_notify_off : R.string.read_more_notify_on), 21));
        }
        if (showIdea) {
            // The idea entry follows the saved idea switch: hide while ideas are on, show while
            // they are off.
            boolean ideas = com.torbedor.iReader.DB.SPHelper.getInstance().getIdeaSwitch();
            items.add(new MenuItem(ideas ? 14 : 15, APP.getString(ideas ? R.string.read_more_idea_hide : R.string.read_more_idea_show), ideas ? 14 : 15));
        }
        if (showShare) {
            items.add(new MenuItem(SITE_SHARE, APP.getString(R.string.share), 23));
        }
        if (!closeCircle) {
            items.add(new MenuItem(8, APP.getString(R.string.read_more_circle), 8));
        }
        items.add(new MenuItem(12, APP.getString(R.string.read_more_reward), 12));
        items.add(new MenuItem(38, APP.getString(R.string.read_more_gift), 38));
        items.add(new MenuItem(24, APP.getString(R.string.read_more_download), 24));
        items.add(new MenuItem(22, APP.getString(R.string.read_more_report), 22));
        // The dialog shows names only, so each row's position must match the position of its item
        // in items.
        String[] names = new String[items.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = items.get(i).mName;
        }
        // The tapped index picks the item from the same list, so rows and items stay aligned.
        new AlertDialog.Builder(activity).setItems(names, (dialog, which) -> {
            MenuItem item = items.get(which);
            if (mSiteListener != null) {
                mSiteListener.onSite(item);
            }
            menuBar.onMenuBar(WindowReadMenu.ID, item.mAction, 0, checkType);
        }).show();
    }
}
