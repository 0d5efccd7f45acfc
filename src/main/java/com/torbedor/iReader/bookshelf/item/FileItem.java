/*
 * Wraps a candidate file for import. Its name is copied once, when the item is made, and mSelected
 * starts false.
 */
package com.torbedor.iReader.bookshelf.item;

import java.io.File;

/**
 * A file on the phone offered for import: whether it is picked, and its name.
 */
public class FileItem {
    public final File mFile;
    public boolean mSelected;
    public String mFileName;

    public FileItem(File file) {
        mFile = file;
        // A null file throws here.
        mFileName = file.getName();
    }
}
