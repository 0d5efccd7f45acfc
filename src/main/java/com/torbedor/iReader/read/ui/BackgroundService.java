/*
 * Posts and cancels one notification under a fixed id, so showing it again replaces the earlier
 * notice instead of adding another. The notice opens the app's launch intent and removes itself
 * when tapped.
 */
package com.torbedor.iReader.read.ui;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.chaozh.iReaderFree.R;

/**
 * The "continue reading" notice shown while the app is in the background: the book and where the reader is. A
 * tap brings the app back.
 */
public class BackgroundService {
    public static final int NOTIFICATION_ID = 7001002;
    private static final String CHANNEL = "continue_reading";

    /** showType: 0 the open book, 1 none known, 2 the cold-read book. */
    public static void show(Activity activity, int showType, int bookId, CharSequence title, String chapName, String coverUrl) {
        // With no title, nothing is posted.
        if (title == null) {
            return;
        }
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating a channel that already exists does not make a second one, so this can run on
        // every call.
        manager.createNotificationChannel(new NotificationChannel(CHANNEL, activity.getString(R.string.continue_reading), NotificationManager.IMPORTANCE_LOW));
        Intent open = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        // bookId serves as the request code, so notices for different books get distinct pending
        // intents.
        Notification notice = new Notification.Builder(activity, CHANNEL).setSmallIcon(R.drawable.logo).setContentTitle(title)
                .setContentText(chapName).setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(activity, bookId, open, PendingIntent.FLAG_IMMUTABLE)).build();
        manager.notify(NOTIFICATION_ID, notice);
    }

    public static void hide(Activity activity) {
        ((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
    }
}
