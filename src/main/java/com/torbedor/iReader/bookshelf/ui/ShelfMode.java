/*
 * An enum of two states, with no fields or methods of its own.
 */
package com.torbedor.iReader.bookshelf.ui;

/**
 * The shelf page's mode: normal, or editing (selecting, deleting and dragging books).
 */
public enum ShelfMode {
    Normal,
    Edit_Normal
}
