/*
 * Contract for receiving BLE scan results and scan start, stop and failure events, combined with
 * the lifecycle and scan-state interfaces it extends.
 */
package com.ralrelix.sdk.t0;

import android.bluetooth.le.ScanResult;

import com.ralrelix.sdk.f.ScanStateListener;
import com.ralrelix.sdk.lifecycle.ComponentLifecycle;

import java.util.List;

public interface ScanListener extends ComponentLifecycle, ScanStateListener {

    void onScanResults(List<ScanResult> results);

    void onScanStarted();

    boolean isScanning();

    void onScanFailed();

    void onScanStopped();
}
