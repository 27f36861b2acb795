package net.garredex.fitbrowser;

/**
 * Callback for a completed request and for progress updates.
 */

public interface SyncCallback {
    // Called on completion.
    void onComplete();
    // Called with progress updates.
    void onProgress(final int percentage, final int count);
}
