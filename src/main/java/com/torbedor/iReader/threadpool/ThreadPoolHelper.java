/*
 * One cached thread pool shared by the whole app. It reuses idle threads, starts a new one when
 * none is idle, and sets no upper limit.
 */
package com.torbedor.iReader.threadpool;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's shared worker threads.
 */
public class ThreadPoolHelper {
    private static final ExecutorService POOL = Executors.newCachedThreadPool();

    public static void submit(Runnable task) {
        POOL.submit(task);
    }
}
