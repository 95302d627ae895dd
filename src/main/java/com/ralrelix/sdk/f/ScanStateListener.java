package com.ralrelix.sdk.f;

/**
 * Clears (reset) or restarts (refresh) a scan in progress.
 */
public interface ScanStateListener {
    void reset();

    void refresh();
}
