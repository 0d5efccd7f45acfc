/*
 * A plain holder of three values fixed at construction: an id, a display name and an action code.
 */
package com.torbedor.iReader.ui.extension.pop.item;

/**
 * An item of a menu list: its id, its text, and the reading-menu action it runs.
 */
public class MenuItem {
    public final int mId;
    public final String mName;
    public final int mAction;

    public MenuItem(int id, String name, int action) {
        mId = id;
        mName = name;
        mAction = action;
    }
}
