/*
 * Each call to sync stores the current wall-clock time in milliseconds through SPHelper, under
 * growth_msg_sync_time.
 */
package sudu.growth;

import com.torbedor.iReader.DB.SPHelper;

/**
 * The user-growth messages: synced when the app comes to the foreground (the time of the last sync is kept).
 */
public class UserGrowthMsgSyncManager {
    public static void sync() {
        SPHelper.getInstance().setLong("growth_msg_sync_time", System.currentTimeMillis());
    }
}
