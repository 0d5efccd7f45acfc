/*
 * Groups the enum values used in behaviour events: where a menu was opened and why listening
 * stopped.
 */
package com.torbedor.iReader.Platform.Collection.behavior;

/**
 * Names used in behaviour events.
 */
public class BID {
    /** Where a menu was opened. */
    public enum MenuPosition {
        bookview_top_menu
    }

    /** Why listening stopped. */
    public enum TTSStopBy {
        fee,
        close,
        restart,
        /** Nothing left to speak: the book's end or a fee chapter. */
        end
    }
}
