/*
 * Runs one piece of work off the main thread. execute calls the before step, starts a new thread
 * for the background step, and posts the outcome to the application's handler for the after step.
 */
package com.torbedor.iReader.networkDiagnose.task;

import com.torbedor.iReader.app.IreaderApplication;

/**
 * Work in three steps: before (on the caller's thread), in the background, and after (on the main thread, with
 * the result, or null and the exception that stopped it).
 */
public abstract class SimpleSafeTask<T> {
    protected void onPreExecuteSafely() throws Exception {
    }

    protected abstract T doInBackgroundSafely() throws Exception;

    protected void onPostExecuteSafely(T result, Exception e) throws Exception {
    }

    public void execute() {
        try {
            onPreExecuteSafely();
        } catch (Exception e) {
            post(null, e);
            // A failing before step skips the background step, and the after step gets null and
            // that exception.
            return;
        }
        new Thread(() -> {
            try {
                post(doInBackgroundSafely(), null);
            } catch (Exception e) {
                post(null, e);
            }
        }).start();
    }

    private void post(T result, Exception error) {
        IreaderApplication.getInstance().getHandler().post(() -> {
            try {
                onPostExecuteSafely(result, error);
            } catch (Exception e) {
                // An exception from the after step is only logged.
                com.torbedor.iReader.tools.LOG.e(e);
            }
        });
    }
}
