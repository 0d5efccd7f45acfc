/*
 * Base of the diagnosis checks. run times a subclass's doTask and routes its result or exception
 * to the listener. The flags are volatile because cancel and isSucceed may be called from other
 * threads while run is going.
 */
package com.torbedor.iReader.networkDiagnose.task;

import com.torbedor.iReader.networkDiagnose.item.DiagnoseException;

/**
 * One check of the network diagnosis, timed; its listener hears the result or the failure (on the worker thread).
 * A cancelled check reports nothing. The hosts the checks probe are a setting: with {@code diagnose.server} set to
 * an address (http://host:port), every probed host stands for that one.
 */
public abstract class DiagnoseTask<T> {
    public interface TaskListener<T> {
        void onSuccess(T result);

        void onFailed(DiagnoseException e);
    }

    private final TaskListener<T> mListener;
    private volatile boolean mCanceled;
    private volatile boolean mSucceed;

    protected DiagnoseTask(TaskListener<T> listener) {
        mListener = listener;
    }

    /** The check itself, given its start time (System.currentTimeMillis). */
    protected abstract T doTask(long start) throws Exception;

    /** Runs the check (on the caller's thread) and reports it. */
    public void run() {
        long start = System.currentTimeMillis();
        try {
            T result = doTask(start);
            // This is set before the cancel check. A check cancelled mid-run that still completes
            // therefore reads as succeeded, though nothing is reported.
            mSucceed = true;
            if (!mCanceled) {
                // An exception thrown by onSuccess lands in the catch below and is reported again
                // through onFailed.
                mListener.onSuccess(result);
            }
        } catch (Exception e) {
            if (!mCanceled) {
                mListener.onFailed(new DiagnoseException(System.currentTimeMillis() - start, e));
            }
        }
    }

    /**
     * This only silences the reports; a doTask already running goes on to its end.
     */
    public void cancel() {
        mCanceled = true;
    }

    public boolean isSucceed() {
        return mSucceed;
    }

    /** The diagnosis server setting, or null. */
    static String server() {
        return System.getProperty("diagnose.server");
    }
}
