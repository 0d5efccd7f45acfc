/**
 * STAND-IN for the player kit's Event (the real SDK can't be had here): an event code and the object that
 * dispatched it.
 */
package com.bytedance.playerkit.utils.event;

/**
 * One player event: a code (see {@code com.bytedance.playerkit.player.PlayerEvent}) and its owner, the player that
 * dispatched it. Events with a payload are subclasses, read through {@link #cast(Class)}.
 */
public class Event {

    private final int code;
    private final Object owner;

    public Event(int code, Object owner) {
        this.code = code;
        this.owner = owner;
    }

    /** The event code. */
    public int code() {
        return code;
    }

    /** This event cast to {@code cls} (a payload subclass such as InfoProgressUpdate). */
    public <T> T cast(Class<T> cls) {
        return cls.cast(this);
    }

    /** The object that dispatched this event (the Player), cast to {@code cls}. */
    public <T> T owner(Class<T> cls) {
        return cls.cast(owner);
    }

    @Override
    public String toString() {
        return "Event{code=" + code + "}";
    }
}
