/*
 * A single-method callback, usable as a lambda, for the shelf's return to normal mode.
 */
package callback;

/**
 * Told when the shelf is back in its normal mode.
 */
public interface RestoreCallback {
    void onRestore();
}
