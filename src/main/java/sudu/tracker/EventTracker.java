/*
 * track queues JSON texts in a static list. flush sends each text as its own new_user_event, with
 * the text under "data".
 */
package sudu.tracker;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The new-user feature's events (JSON texts): kept until flushed to the event collection.
 */
public class EventTracker {
    private static final List<String> sEvents = new ArrayList<>();

    public static synchronized void track(String json) {
        sEvents.add(json);
    }

    public static void flush() {
        List<String> events;
        // The list is copied and cleared under the lock and sent outside it. Sending therefore
        // never blocks track, and events tracked meanwhile wait for the next flush.
        synchronized (EventTracker.class) {
            events = new ArrayList<>(sEvents);
            sEvents.clear();
        }
        for (String json : events) {
            HashMap<String, String> params = new HashMap<>();
            params.put("data", json);
            BEvent.event("new_user_event", params);
        }
    }
}
