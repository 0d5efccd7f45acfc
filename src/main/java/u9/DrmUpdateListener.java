/*
 * A single-method callback. extra carries an untyped Object beside the result.
 */
package u9;

/**
 * Told how a chapter order ended: isBuyOk only when the server says the chapter is paid.
 */
public interface DrmUpdateListener {
    void update(DrmUpdateResult result, boolean isBuyOk, Object extra);
}
