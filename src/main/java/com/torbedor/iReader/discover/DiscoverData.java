/*
 * A plain data holder whose list order is the order of the page's rows.
 */
package com.torbedor.iReader.discover;

import java.util.List;

/**
 * The Discover page as the server configures it: its rows, top to bottom.
 */
public class DiscoverData {
    public List<LineItemData> items;
}
