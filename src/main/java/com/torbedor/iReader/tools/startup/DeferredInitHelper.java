/*
 * Collects start-up tasks from any thread and runs them all when runPending is called, on the
 * calling thread, in the order they were added.
 */
package com.torbedor.iReader.tools.startup;

import java.util.ArrayList;
import java.util.List;

/**
 * Start-up work put off until the first screen shows; run once then.
 */
public class DeferredInitHelper {
    private static final List<Runnable> sPending = new ArrayList<>();

    public static synchronized void add(Runnable task) {
        sPending.add(task);
    }

    public static void runPending() {
        List<Runnable> tasks;
        synchronized (DeferredInitHelper.class) {
            // Copies and clears under the lock, then runs the tasks outside it, so a task may call
            // add without blocking. Tasks added during the run wait for the next runPending.
            tasks = new ArrayList<>(sPending);
            sPending.clear();
        }
        for (Runnable task : tasks) {
            task.run();
        }
    }
}
