/*
 * A process-wide list of Activities. Every method is synchronized, so pushes, removals and reads
 * from different threads do not interleave.
 */
package sudu.activity;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's Activities, oldest first.
 */
public class ActivityStack {
    private static final ActivityStack sInstance = new ActivityStack();
    private final List<Activity> mActivities = new ArrayList<>();

    public static ActivityStack getInstance() {
        return sInstance;
    }

    public synchronized void push(Activity activity) {
        mActivities.add(activity);
    }

    public synchronized void remove(Activity activity) {
        // Removes only the first equal entry, so an Activity pushed twice stays listed once after
        // one remove.
        mActivities.remove(activity);
    }

    /**
     * Returns a copy, so a caller can iterate it while other threads push or remove.
     */
    public synchronized List<Activity> getActivities() {
        return new ArrayList<>(mActivities);
    }
}
