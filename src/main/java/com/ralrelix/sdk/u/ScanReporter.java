package com.ralrelix.sdk.u;

/**
 * Hears when a scanner starts or stops scanning.
 */
public interface ScanReporter {
    void onScanStateChanged(boolean scanning);
}
