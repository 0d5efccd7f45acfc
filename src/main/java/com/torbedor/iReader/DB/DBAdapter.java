/*
 * Keeps the app's SQLite database as one helper per running Application and turns shelf, bookmark,
 * idea and history actions into queries on its tables. Shelf books (booklist rows with shelftype
 * 1) and folders (shelfclass rows) share one shelforder number space. Putting something first
 * gives it the current minimum minus one, so queryFirstOrder is read just before each such write.
 * Books inside a folder are ordered by folderorder instead. The drama and delete methods flag
 * ShelfManager's data as changed after they write.
 */
package com.torbedor.iReader.DB;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.bookshelf.item.BookshelfItem;
import com.torbedor.iReader.bookshelf.item.ShelfBookItem;
import com.torbedor.iReader.bookshelf.manager.ShelfManager;
import com.torbedor.iReader.read.Book.BookMark;
import com.torbedor.iReader.read.history.model.ReadHistoryModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's database: the books and dramas on the shelf (table booklist), the shelf's folders (shelfclass) and the
 * reading and watching history (readhistory).
 * A book on the shelf itself has class {@link #CLASS_SHELF}, a shelf order and shelf type 1; a book in a folder has
 * the folder's name as class, a folder order and shelf type 3. Lower orders come first.
 */
public class DBAdapter extends SQLiteOpenHelper {
    /** The class of a book that is on the shelf itself, in no folder. */
    public static final String CLASS_SHELF = "\u4e66\u67b6";

    /**
     * The one helper in use; getInstance replaces it when the Application it was built on is no
     * longer the current one.
     */
    private static DBAdapter sInstance;
    private final IreaderApplication mApplication;

    /**
     * The database file is ireader.db at schema version 1; onCreate builds the tables the first
     * time it is opened.
     */
    private DBAdapter(IreaderApplication application) {
        super(application, "ireader.db", null, 1);
        mApplication = application;
    }

    /** The database of the running Application. */
    public static synchronized DBAdapter getInstance() {
        // Compared by identity. When a different Application instance is current, the old helper
        // is closed before the new one is made, so its connection is not left open.
        if (sInstance == null || sInstance.mApplication != IreaderApplication.getInstance()) {
            if (sInstance != null) {
                sInstance.close();
            }
            sInstance = new DBAdapter(IreaderApplication.getInstance());
        }
        return sInstance;
    }

    /**
     * Runs only when the database file is created. Positions (position, start, end) are opaque
     * text owned by the reader. The readhistory key (user, bookid, type) lets updateHistory
     * replace a book's entry instead of adding a row.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE booklist (id INTEGER PRIMARY KEY AUTOINCREMENT, bookid INTEGER, name TEXT, "
                + "type INTEGER, class TEXT, chapcount INTEGER, chapindex INTEGER, updatetime INTEGER, "
                + "shelforder INTEGER, folderorder INTEGER, shelftype INTEGER, path TEXT, position TEXT, autoorder INTEGER)");
        db.execSQL("CREATE TABLE bookmark (id INTEGER PRIMARY KEY AUTOINCREMENT, book INTEGER, position TEXT, summary TEXT, "
                + "time INTEGER)");
        db.execSQL("CREATE TABLE idea (id INTEGER PRIMARY KEY AUTOINCREMENT, book INTEGER, chapter INTEGER, start TEXT, "
                + "end TEXT, quote TEXT, idea TEXT, private INTEGER, time INTEGER)");
        db.execSQL("CREATE TABLE shelfclass (name TEXT PRIMARY KEY, shelforder INTEGER)");
        db.execSQL("CREATE TABLE readhistory (user TEXT, bookid TEXT, name TEXT, chapindex INTEGER, position TEXT, "
                + "totalchap INTEGER, type INTEGER, updatetime INTEGER, PRIMARY KEY (user, bookid, type))");
    }

    /**
     * Empty, so raising the version number without code here leaves the existing tables exactly as
     * they are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** True when the class is the shelf itself rather than a folder. */
    public static boolean isFolderTypeBookShelf(String className) {
        // Null and empty also count as the shelf, so a book written without a class is never
        // placed in a folder, and clearInvalidClass leaves these classes alone.
        return className == null || className.isEmpty() || CLASS_SHELF.equals(className);
    }

    /**
     * Reads the first column of the first row as an int; an empty result or a NULL, such as MIN
     * over no rows, gives 0.
     */
    private int queryInt(String sql, String... args) {
        try (Cursor cursor = getReadableDatabase().rawQuery(sql, args)) {
            return cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getInt(0) : 0;
        }
    }

    /** The order of the first book or folder on the shelf itself. */
    public int queryFirstOrder() {
        // Takes the minimum over books and folders together, since they share one order. An empty
        // table gives 0, so the result is never above 0. For example, books at 5 and 7 with no
        // folders give min(5, 0) = 0, and the next item put first gets -1.
        return Math.min(queryInt("SELECT MIN(shelforder) FROM booklist WHERE shelftype = 1"),
                queryInt("SELECT MIN(shelforder) FROM shelfclass"));
    }

    /**
     * Lowest folderorder among the books of that class, whatever their shelftype; a class with no
     * books gives 0.
     */
    public int queryFirstInFolderOrder(String className) {
        return queryInt("SELECT MIN(folderorder) FROM booklist WHERE class = ?", className);
    }

    /** The class of the book with this row id, or null when there is no such book. */
    public String queryShelfItemClassById(Long id) {
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT class FROM booklist WHERE id = ?",
                new String[]{String.valueOf(id)})) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    /**
     * Leaves shelforder, folderorder and shelftype unchanged; updateShelfItemAll is the call that
     * sets them to match the new class (shelf type 1 on the shelf, 3 in a folder).
     */
    public void updateBookClass(Long id, String className) {
        ContentValues values = new ContentValues();
        values.put("class", className);
        getWritableDatabase().update("booklist", values, "id = ?", new String[]{String.valueOf(id)});
    }

    /**
     * Writes all placement fields in one update, so a book's class and shelf type never disagree
     * after the call; the caller chooses both orders.
     */
    public void updateShelfItemAll(Long id, String className, int folderOrder, int shelfOrder, int shelfType) {
        ContentValues values = new ContentValues();
        values.put("class", className);
        values.put("folderorder", folderOrder);
        values.put("shelforder", shelfOrder);
        values.put("shelftype", shelfType);
        getWritableDatabase().update("booklist", values, "id = ?", new String[]{String.valueOf(id)});
    }

    /** Removes each of the named folders that no longer holds a book. */
    public void clearInvalidClass(Collection<String> classNames) {
        // Takes the classes books had before a change, as deleteBooks collects them, so a folder
        // emptied by that change loses its shelfclass row. Duplicates only repeat the check, and a
        // null entry counts as the shelf and is skipped.
        for (String className : classNames) {
            if (!isFolderTypeBookShelf(className)
                    && queryInt("SELECT COUNT(*) FROM booklist WHERE class = ?", className) == 0) {
                getWritableDatabase().delete("shelfclass", "name = ?", new String[]{className});
            }
        }
    }

    /** Puts the folder first on the shelf, adding it when it is new. */
    public void pushFolderToFirstOrder(String className) {
        // The order is read before the write, so the folder lands one below the current first
        // item. Because name is the primary key, CONFLICT_REPLACE turns an existing folder into a
        // move to the front rather than a failed insert.
        ContentValues values = new ContentValues();
        values.put("name", className);
        values.put("shelforder", queryFirstOrder() - 1);
        getWritableDatabase().insertWithOnConflict("shelfclass", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Puts a book first on the shelf itself; returns its row id. */
    public long insertBook(BookshelfItem item) {
        // Always lands on the shelf itself (class CLASS_SHELF, shelf type 1), ahead of every other
        // item. folderorder -1 stays unused while the book is in no folder. position and autoorder
        // are left NULL. Returns the new row id, or -1 when SQLite rejects the insert.
        ContentValues values = new ContentValues();
        values.put("bookid", item.mBookID);
        values.put("name", item.mName);
        values.put("type", item.mType);
        values.put("class", CLASS_SHELF);
        values.put("chapcount", item.mChapterCount);
        values.put("chapindex", item.mChapIndex);
        values.put("updatetime", item.mUpdateTime);
        values.put("shelforder", queryFirstOrder() - 1);
        values.put("folderorder", -1);
        values.put("shelftype", 1);
        values.put("path", item.mFile);
        return getWritableDatabase().insert("booklist", null, values);
    }

    /**
     * Sets the drama type on the caller's own item before inserting, then flags the shelf as
     * changed; the row id from insertBook is not kept.
     */
    public void insertDramaFirst(BookshelfItem item) {
        item.mType = BookshelfItem.TYPE_DRAMA;
        insertBook(item);
        ShelfManager.getInstance().setDataChanged(true);
    }

    /**
     * Dramas are matched by bookid together with the drama type, never by row id, so a book
     * sharing that bookid is untouched. The change flag is set even when no row matched.
     */
    private boolean updateDrama(int dramaId, ContentValues values) {
        int rows = getWritableDatabase().update("booklist", values, "bookid = ? AND type = ?",
                new String[]{String.valueOf(dramaId), String.valueOf(BookshelfItem.TYPE_DRAMA)});
        ShelfManager.getInstance().setDataChanged(true);
        return rows > 0;
    }

    /**
     * Moves the drama first and stamps it with the current time in milliseconds; a drama that is
     * not stored is left as it is.
     */
    public void updateDramaOrder2First(int dramaId) {
        ContentValues values = new ContentValues();
        values.put("shelforder", queryFirstOrder() - 1);
        values.put("updatetime", System.currentTimeMillis());
        updateDrama(dramaId, values);
    }

    /**
     * Also stores the episode reached in chapindex and the episode count in chapcount.
     */
    public void updateDramaOrder2First(int dramaId, int currCount, int totalCount) {
        ContentValues values = new ContentValues();
        values.put("shelforder", queryFirstOrder() - 1);
        values.put("updatetime", System.currentTimeMillis());
        values.put("chapindex", currCount);
        values.put("chapcount", totalCount);
        updateDrama(dramaId, values);
    }

    /**
     * Changes progress only; shelforder and updatetime stay, so the drama keeps its place.
     */
    public void updateEpisodeInfo(BookshelfItem item) {
        ContentValues values = new ContentValues();
        values.put("chapindex", item.mChapIndex);
        values.put("chapcount", item.mChapterCount);
        updateDrama(item.mBookID, values);
    }

    /**
     * True when at least one drama row with that id was removed; the flag is set either way.
     */
    public boolean delete2DramaID(int dramaId) {
        int rows = getWritableDatabase().delete("booklist", "bookid = ? AND type = ?",
                new String[]{String.valueOf(dramaId), String.valueOf(BookshelfItem.TYPE_DRAMA)});
        ShelfManager.getInstance().setDataChanged(true);
        return rows > 0;
    }

    public boolean queryDramaIdIsExist(int dramaId) {
        return queryInt("SELECT COUNT(*) FROM booklist WHERE bookid = ? AND type = ?", String.valueOf(dramaId),
                String.valueOf(BookshelfItem.TYPE_DRAMA)) > 0;
    }

    /**
     * Reads a row selected with ITEM_COLUMNS by index, so the column list and these indexes must
     * change together. Index 8 (shelforder) is read by queryShelf itself.
     */
    private static ShelfBookItem readItem(Cursor cursor) {
        ShelfBookItem item = new ShelfBookItem();
        item.id = cursor.getLong(0);
        item.className = cursor.getString(4);
        item.book = new BookshelfItem.Builder().bookId(cursor.getInt(1)).bookName(cursor.getString(2))
                .type(cursor.getInt(3)).chapterCount(cursor.getInt(5)).chapIndex(cursor.getInt(6))
                .updateTime(cursor.getLong(7)).build();
        return item;
    }

    /**
     * The trailing space lets a WHERE clause follow directly.
     */
    private static final String ITEM_COLUMNS = "SELECT id, bookid, name, type, class, chapcount, chapindex, updatetime, shelforder FROM booklist ";

    /**
     * The shelf in order: the dramas, or the books and folders (each folder with its books in folder order).
     */
    public List<ShelfBookItem> queryShelf(boolean dramas) {
        List<ShelfBookItem> items = new ArrayList<>();
        String drama = String.valueOf(BookshelfItem.TYPE_DRAMA);
        if (dramas) {
            // Dramas form their own flat list in shelforder and are never grouped into folders.
            try (Cursor cursor = getReadableDatabase().rawQuery(ITEM_COLUMNS + "WHERE type = ? ORDER BY shelforder",
                    new String[]{drama})) {
                while (cursor.moveToNext()) {
                    items.add(readItem(cursor));
                }
            }
            return items;
        }
        // Each entry pairs a shelf order with its item's index in items, so folders and loose
        // books can be sorted together at the end.
        List<long[]> orders = new ArrayList<>();
        Map<String, ShelfBookItem> folders = new LinkedHashMap<>();
        // Folders come first. Each gets an empty list for the book pass below and is keyed by name
        // for the lookup there.
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT name, shelforder FROM shelfclass", null)) {
            while (cursor.moveToNext()) {
                ShelfBookItem folder = new ShelfBookItem();
                folder.className = cursor.getString(0);
                folder.folderBooks = new ArrayList<>();
                folders.put(folder.className, folder);
                orders.add(new long[]{cursor.getInt(1), items.size()});
                items.add(folder);
            }
        }
        // Books arrive in folder order, so each folder's list fills already sorted. A book whose
        // class names a stored folder goes inside it. Any other book (the shelf class, or a class
        // with no shelfclass row) stands on the shelf with its own shelforder.
        try (Cursor cursor = getReadableDatabase().rawQuery(ITEM_COLUMNS + "WHERE type <> ? ORDER BY folderorder",
                new String[]{drama})) {
            while (cursor.moveToNext()) {
                ShelfBookItem item = readItem(cursor);
                ShelfBookItem folder = folders.get(item.className);
                if (folder != null) {
                    folder.folderBooks.add(item);
                } else {
                    orders.add(new long[]{cursor.getInt(8), items.size()});
                    items.add(item);
                }
            }
        }
        // List.sort is stable, so equal orders keep folders ahead of books. For example, folder A
        // at -3 with books B at -1 and C at -2 gives A, C, B.
        orders.sort((a, b) -> Long.compare(a[0], b[0]));
        List<ShelfBookItem> shelf = new ArrayList<>();
        for (long[] order : orders) {
            shelf.add(items.get((int) order[1]));
        }
        return shelf;
    }

    /** The book of this shelf row, as the reader opens it; null when there is none. */
    public BookItem queryBookItem(long id) {
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT bookid, type, name, path, position, autoorder "
                + "FROM booklist WHERE id = ?", new String[]{String.valueOf(id)})) {
            if (!cursor.moveToFirst()) {
                return null;
            }
            // Absent columns keep their field defaults; a NULL autoorder reads as 0.
            BookItem item = new BookItem();
            item.mID = id;
            item.mBookID = cursor.getInt(0);
            item.mType = cursor.getInt(1);
            item.mName = cursor.getString(2);
            item.mFile = cursor.getString(3);
            item.mReadPosition = cursor.getString(4);
            item.mAutoOrder = cursor.getInt(5);
            return item;
        }
    }

    /**
     * The position text is stored as given; its format belongs to the reader.
     */
    public void updateReadPosition(long id, String position) {
        ContentValues values = new ContentValues();
        values.put("position", position);
        getWritableDatabase().update("booklist", values, "id = ?", new String[]{String.valueOf(id)});
    }

    /**
     * Marks are keyed by the shelf row id, not bookid. The creation time in milliseconds puts
     * queryBookMarks in oldest-first order.
     */
    public long insertBookMark(long book, String position, String summary) {
        ContentValues values = new ContentValues();
        values.put("book", book);
        values.put("position", position);
        values.put("summary", summary);
        values.put("time", System.currentTimeMillis());
        return getWritableDatabase().insert("bookmark", null, values);
    }

    public List<BookMark> queryBookMarks(long book) {
        List<BookMark> marks = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT id, position, summary, time FROM bookmark WHERE book = ? "
                + "ORDER BY time", new String[]{String.valueOf(book)})) {
            while (cursor.moveToNext()) {
                BookMark mark = new BookMark();
                mark.mId = cursor.getLong(0);
                mark.mPosition = cursor.getString(1);
                mark.mSummary = cursor.getString(2);
                mark.mTime = cursor.getLong(3);
                marks.add(mark);
            }
        }
        return marks;
    }

    /** Deletes the bookmarks; false when one of them was not there. */
    public boolean deleteBookMarks(Collection<BookMark> marks) {
        // Counts the rows actually removed. A mark listed twice or already gone makes the count
        // fall short and the result false, though the other marks are still deleted.
        int deleted = 0;
        for (BookMark mark : marks) {
            deleted += getWritableDatabase().delete("bookmark", "id = ?", new String[]{String.valueOf(mark.mId)});
        }
        return deleted == marks.size();
    }

    /** Keeps a reader's idea on a passage of a chapter. */
    public long insertIdea(long book, int chapter, String start, String end, String quote, String idea, boolean isPrivate) {
        ContentValues values = new ContentValues();
        values.put("book", book);
        values.put("chapter", chapter);
        values.put("start", start);
        values.put("end", end);
        values.put("quote", quote);
        values.put("idea", idea);
        // Stored as 1 or 0.
        values.put("private", isPrivate ? 1 : 0);
        values.put("time", System.currentTimeMillis());
        return getWritableDatabase().insert("idea", null, values);
    }

    /** How many ideas the chapter (from 1) of the book has. */
    public int queryIdeaCount(long book, int chapter) {
        return queryInt("SELECT COUNT(*) FROM idea WHERE book = ? AND chapter = ?", String.valueOf(book), String.valueOf(chapter));
    }

    /** Deletes the books with these row ids, or every book (or drama) when ids is null. */
    public void deleteBooks(Collection<Long> ids, boolean dramas) {
        SQLiteDatabase db = getWritableDatabase();
        // Null clears one whole kind. For dramas only the drama rows go. Otherwise every non-drama
        // book goes, and so does every folder, since none can still hold a book.
        if (ids == null) {
            db.delete("booklist", dramas ? "type = ?" : "type <> ?", new String[]{String.valueOf(BookshelfItem.TYPE_DRAMA)});
            if (!dramas) {
                db.delete("shelfclass", null, null);
            }
        } else {
            List<String> classes = new ArrayList<>();
            for (Long id : ids) {
                // The class is read before its row is deleted, because nothing is left to read
                // afterwards. A missing row adds null, which clearInvalidClass skips.
                classes.add(queryShelfItemClassById(id));
                db.delete("booklist", "id = ?", new String[]{String.valueOf(id)});
            }
            clearInvalidClass(classes);
        }
        ShelfManager.getInstance().setDataChanged(true);
    }

    /** Keeps the latest position of a book or drama in the history. */
    public void updateHistory(ReadHistoryModel model) {
        ContentValues values = new ContentValues();
        // A null user is stored as empty text. A NULL would make every write a new row under
        // SQLite's key rules, while empty text lets a later write for the same book replace it.
        values.put("user", model.userId == null ? "" : model.userId);
        values.put("bookid", model.bookId);
        values.put("name", model.bookName);
        values.put("chapindex", model.chapIndex);
        values.put("position", model.readposition);
        values.put("totalchap", model.mTotalChapterCount);
        values.put("type", model.type);
        values.put("updatetime", model.updateTime);
        // Replacing on (user, bookid, type) keeps one entry per user, book and type, holding the
        // latest values.
        getWritableDatabase().insertWithOnConflict("readhistory", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** The history, latest first. */
    public List<ReadHistoryModel> queryHistory() {
        List<ReadHistoryModel> models = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT user, bookid, name, chapindex, position, "
                + "totalchap, type, updatetime FROM readhistory ORDER BY updatetime DESC", null)) {
            while (cursor.moveToNext()) {
                ReadHistoryModel model = new ReadHistoryModel();
                model.userId = cursor.getString(0);
                model.bookId = cursor.getString(1);
                model.bookName = cursor.getString(2);
                model.chapIndex = cursor.getInt(3);
                model.readposition = cursor.getString(4);
                model.mTotalChapterCount = cursor.getInt(5);
                model.type = cursor.getInt(6);
                model.updateTime = cursor.getLong(7);
                models.add(model);
            }
        }
        return models;
    }

    public void deleteHistory(Collection<ReadHistoryModel> models) {
        for (ReadHistoryModel model : models) {
            // Matches the whole key. Models from queryHistory carry the stored user (empty text
            // for none), so they match their own rows.
            getWritableDatabase().delete("readhistory", "user = ? AND bookid = ? AND type = ?",
                    new String[]{model.userId, model.bookId, String.valueOf(model.type)});
        }
    }
}
