/*
 * Adds a picked file to the bookshelf database as a text book, stamped with the current time.
 */
package loader;

import com.torbedor.iReader.DB.BookItem;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.bookshelf.item.BookshelfItem;
import com.torbedor.iReader.bookshelf.item.FileItem;

/**
 * Imports files on the phone as books of the shelf.
 */
public class LazyLoaderCallback {
    /**
     * Puts the file on the shelf when it is picked and addToShelf is set: a text book named as the file without its
     * extension. openAfter (open it at once) is not used by this app's callers.
     */
    public void loadFile(FileItem item, boolean addToShelf, boolean openAfter) {
        // An unpicked file, or a caller not asking for the shelf, adds nothing.
        if (!item.mSelected || !addToShelf) {
            return;
        }
        // Cuts at the last dot: "my.novel.txt" becomes "my.novel", and a name without a dot stays
        // whole.
        String name = item.mFileName.contains(".") ? item.mFileName.substring(0, item.mFileName.lastIndexOf('.')) : item.mFileName;
        DBAdapter.getInstance().insertBook(new BookshelfItem.Builder().bookName(name).type(BookItem.TYPE_TXT)
                .file(item.mFile.getAbsolutePath()).updateTime(System.currentTimeMillis()).build());
    }
}
