/**
 * STAND-IN for the player kit's Dispatcher (the real SDK can't be had here): a plain list of listeners that
 * events are sent to.
 */
package com.bytedance.playerkit.utils.event;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds event listeners and sends each dispatched event to all of them, in the order they were added. Listeners may
 * add or remove listeners while an event is being dispatched; the event still goes to the listeners registered when
 * the dispatch began.
 */
public class Dispatcher {

    /** Receives dispatched events. */
    public interface EventListener {
        void onEvent(Event event);
    }

    private final List<EventListener> listeners = new ArrayList<>();

    /** Adds a listener; a listener already added is not added twice. */
    public void addEventListener(EventListener listener) {
        if (listener == null) {
            return;
        }
        synchronized (listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void removeEventListener(EventListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /** Sends the event to a copy of the listener list, so listeners may remove themselves. */
    public void dispatchEvent(Event event) {
        List<EventListener> copy;
        synchronized (listeners) {
            copy = new ArrayList<>(listeners);
        }
        for (EventListener listener : copy) {
            listener.onEvent(event);
        }
    }
}
