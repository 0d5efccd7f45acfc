/*
 * A single shared instance that passes each history record straight to DBAdapter's updateHistory.
 */
package playhistory;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.read.history.model.ReadHistoryModel;

/**
 * The short dramas watched, kept in the history with the books read.
 */
public class ShortPlayHistoryManager {
    private static final ShortPlayHistoryManager sInstance = new ShortPlayHistoryManager();

    public static ShortPlayHistoryManager getInstance() {
        return sInstance;
    }

    public void updateHistory(ReadHistoryModel model) {
        DBAdapter.getInstance().updateHistory(model);
    }
}
