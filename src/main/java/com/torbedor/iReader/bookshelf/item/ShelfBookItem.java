/*
 * A cell that holds either a book or a folder. A non-null folderBooks alone makes it a folder, so
 * isFolder never looks at id.
 */
package com.torbedor.iReader.bookshelf.item;

import java.util.List;

/**
 * One cell of the shelf: a book (or drama) row, or a folder with its books.
 */
public class ShelfBookItem {
    /** The row id of a book; -1 for a folder. */
    public long id = -1;
    /** The class the book is in: the shelf itself or a folder's name. For a folder, its name. */
    public String className;
    public BookshelfItem book;
    /** Non-null for a folder. */
    public List<ShelfBookItem> folderBooks;

    public boolean isFolder() {
        return folderBooks != null;
    }
}
