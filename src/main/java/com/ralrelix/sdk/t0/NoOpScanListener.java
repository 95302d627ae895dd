/*
 * Implements every ScanListener callback and lifecycle method with an empty body, so scan events
 * passed to it are dropped.
 */
package com.ralrelix.sdk.t0;

import android.bluetooth.le.ScanResult;

import com.ralrelix.sdk.logging.SdkLogger;

import java.util.List;

public final class NoOpScanListener implements ScanListener {

    public static final SdkLogger log = new SdkLogger(NoOpScanListener.class.getName());

    public NoOpScanListener() {
    }

    @Override
    public final void start() {
    }

    @Override
    public final void onScanResults(List<ScanResult> results) {
    }

    @Override
    public final void stop() {
    }

    @Override
    public final void reset() {
    }

    @Override
    public final void onScanStarted() {
    }

    @Override
    public final boolean isScanning() {
        // Always reports not scanning, since start() does nothing.
        return false;
    }

    @Override
    public final void onScanFailed() {
    }

    @Override
    public final void onScanStopped() {
    }

    @Override
    public final void refresh() {
    }
}
