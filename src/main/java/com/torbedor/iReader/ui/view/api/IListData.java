/*
 * What a list screen asks of one loaded page: whether it holds items and whether another page
 * follows.
 */
package com.torbedor.iReader.ui.view.api;

/**
 * A page of a list.
 */
public interface IListData {
    boolean isEmpty();

    boolean hasMore();
}
