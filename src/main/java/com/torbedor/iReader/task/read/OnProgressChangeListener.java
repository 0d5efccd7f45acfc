/*
 * ReadTaskProgressLayout calls this 500 ms after each award or coin sequence finishes, posted to
 * the view's queue.
 */
package com.torbedor.iReader.task.read;

/**
 * Told when a task pill's progress changed.
 */
public interface OnProgressChangeListener {
    void onProgressChange();
}
