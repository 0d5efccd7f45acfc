/*
 * Routes a link tapped in a book's text. A link with the book-link scheme opens the same book's
 * store id and file again in the reader activity, when that activity is the host. Every other
 * address goes to PluginNavigator.
 */
package com.torbedor.iReader.read.ui;

import android.app.Activity;
import android.net.Uri;

import com.torbedor.iReader.plugin.dync.PluginNavigator;
import com.torbedor.iReader.read.Book.Book;

/**
 * Opens a link of a book's text: the app's own book links reopen the book in the reader, other addresses go to the
 * router.
 */
public class BookViewLinkHandler {
    public void openLink(Activity activity, Book book, String url) {
        Uri uri = Uri.parse(url);
        // The scheme comparison ignores case; a URL with no scheme gives a null scheme, which
        // fails the check and goes to the router.
        if ("ireaderepub".equalsIgnoreCase(uri.getScheme()) && activity instanceof Activity_BookBrowser_TXT) {
            ((Activity_BookBrowser_TXT) activity).readBook(book.getBookItem().mBookID, book.getBookItem().mFile);
        } else {
            PluginNavigator.open(activity, url, null);
        }
    }
}
