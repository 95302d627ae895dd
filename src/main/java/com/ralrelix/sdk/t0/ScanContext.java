/*
 * Pairs the Callback and ScanResultSink handed to a BleScanner. The callback is kept in the field
 * named settings.
 */
package com.ralrelix.sdk.t0;

import com.ralrelix.sdk.sighting.Callback;
import com.ralrelix.sdk.u.ScanResultSink;

public final class ScanContext {

    public Callback settings;

    public ScanResultSink resultHandler;

    public ScanContext(Callback callback, ScanResultSink scanResultSink) {
        this.settings = callback;
        this.resultHandler = scanResultSink;
    }
}
