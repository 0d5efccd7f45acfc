/*
 * Plain data for one Discover row. The icon field and resId are two ways to give its image, and
 * focus holds the optional red dot.
 */
package com.torbedor.iReader.discover;

/**
 * One row of the Discover page: its title, icon (an address, or a resource), the page it opens and its red dot.
 */
public class LineItemData {
    public String title;
    public String icon;
    public int resId;
    /** The router address the row opens. */
    public String url;
    public FocusInfo focus;

    /** The row's red dot: style focus_style_3 is a dot, focus_style_4 a text; a new id shows it again. */
    public static class FocusInfo {
        public String id;
        public String style;
        public String text;
        public boolean shown;
    }
}
