/*
 * Builds a cover address from the book id alone. For example, id 12 gives URL_COVER_DOWNLOAD plus
 * 12 with the common parameters appended, while an id of 0 or less gives null.
 */
package com.torbedor.iReader.bookshelf.manager;

import com.torbedor.iReader.app.URL;

/**
 * A book's cover: the store's for a store book, none for a book of the phone.
 */
public class BookCoverUrlBuilder {
    public static String getCoverUrl(String bookPath, int bookId) {
        return bookId > 0 ? URL.appendURLParam(URL.URL_COVER_DOWNLOAD + bookId) : null;
    }
}
