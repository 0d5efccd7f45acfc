/*
 * Holds a thread-safe queue of DiagnoseTasks. start drains it on one new thread and then tells the
 * finish listener that was set when start was called.
 */
package com.torbedor.iReader.networkDiagnose.task;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Runs checks one after another on a worker thread, in the order added; a check removed before its turn is
 * skipped. The listener hears when the queue is done.
 */
public class OrderedTaskExecutor {
    public interface OnFinishListener {
        void onFinished();
    }

    private final ConcurrentLinkedQueue<DiagnoseTask> mTasks = new ConcurrentLinkedQueue<>();
    private OnFinishListener mOnFinishListener;

    public OrderedTaskExecutor setOnFinishListener(OnFinishListener listener) {
        mOnFinishListener = listener;
        return this;
    }

    public OrderedTaskExecutor addTask(DiagnoseTask task) {
        mTasks.add(task);
        return this;
    }

    public void removeTask(DiagnoseTask task) {
        mTasks.remove(task);
    }

    public void start() {
        // The listener is read once here, so a listener set after start does not hear this run.
        OnFinishListener listener = mOnFinishListener;
        new Thread(() -> {
            // A task added during the run is picked up if it is added before the queue empties. An
            // empty queue finishes at once.
            for (DiagnoseTask task = mTasks.poll(); task != null; task = mTasks.poll()) {
                task.run();
            }
            if (listener != null) {
                listener.onFinished();
            }
        }, "network diagnosis").start();
    }
}
