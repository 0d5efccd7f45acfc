/*
 * Asks the system, through NotificationManagerCompat and the application context, whether the user
 * currently lets this app post notifications.
 */
package com.torbedor.iReader.thirdplatform.push;

import androidx.core.app.NotificationManagerCompat;

import com.torbedor.iReader.app.APP;

public class PushPermissionUtil {
    public static boolean isNotificationEnabled() {
        return NotificationManagerCompat.from(APP.getAppContext()).areNotificationsEnabled();
    }
}
