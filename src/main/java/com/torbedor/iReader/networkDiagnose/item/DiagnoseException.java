/*
 * Wraps whatever a check threw as its cause and keeps the milliseconds from the check's start to
 * its failure.
 */
package com.torbedor.iReader.networkDiagnose.item;

/**
 * A check that failed, and how long it ran before failing (ms).
 */
public class DiagnoseException extends Exception {
    private final long mTime;

    public DiagnoseException(long time, Throwable cause) {
        super(cause);
        mTime = time;
    }

    public long getTime() {
        return mTime;
    }
}
