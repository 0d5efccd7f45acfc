/*
 * Shows the name of the book last opened on every home-screen widget. The system's onUpdate and
 * the app's refreshWidgets both go through update. update reads the cold-open file, parses it with
 * fastjson and pushes one RemoteViews to all the given ids. With no book or no name, the widget
 * shows the continue-reading string.
 */
package com.torbedor.widge.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.widget.RemoteViews;

import com.chaozh.iReaderFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.read.ui.bean.ColdBook;
import com.torbedor.iReader.tools.Util;

/**
 * The home-screen reading widget: the book last read (from the cold-read file).
 */
public class ReadAppWidget extends AppWidgetProvider {
    @Override
    public void onUpdate(Context context, AppWidgetManager manager, int[] ids) {
        update(context, manager, ids);
    }

    /** Shows the book last read on every widget placed. */
    public static void refreshWidgets() {
        Context context = APP.getAppContext();
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        update(context, manager, manager.getAppWidgetIds(new ComponentName(context, ReadAppWidget.class)));
    }

    private static void update(Context context, AppWidgetManager manager, int[] ids) {
        // No widgets are placed, so the file is neither read nor parsed.
        if (ids == null || ids.length == 0) {
            return;
        }
        // A null result skips parsing and leads to the fallback text.
        String json = Util.readJson(PATH.getColdOpenBookFilePath());
        ColdBook book = json == null ? null : com.alibaba.fastjson.JSON.parseObject(json, ColdBook.class);
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_read);
        views.setTextViewText(R.id.widget_book, book == null || book.bookName == null ? context.getString(R.string.continue_reading) : book.bookName);
        manager.updateAppWidget(ids, views);
    }
}
