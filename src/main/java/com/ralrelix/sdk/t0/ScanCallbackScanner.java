/*
 * A BleScanner variant that receives results through one ScanCallback, kept for the scanner's
 * lifetime. Each single result is wrapped in a one-element list and passed to the inherited
 * onScanResults. Failures go to onScanFailed, which drops the error code. The same callback
 * instance is passed to stopScan, since the Bluetooth scanner identifies a running scan by its
 * callback.
 */
package com.ralrelix.sdk.t0;

import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;

import com.ralrelix.proximity.core.bluetooth.BeaconTypeDetector;
import com.ralrelix.proximity.core.bluetooth.BleScanner;
import com.ralrelix.sdk.storage.LocationConfig;
import com.ralrelix.sdk.sighting.Marker;
import com.ralrelix.sdk.services.SystemServices;
import com.ralrelix.sdk.logging.SdkLogger;
import com.ralrelix.sdk.u.ScanConfig;
import com.ralrelix.sdk.u.ScanReporter;

import java.util.Collections;

public final class ScanCallbackScanner extends BleScanner {

    public static final SdkLogger log = new SdkLogger(ScanCallbackScanner.class.getName());

    public final ScanCallback scanCallback;

    public ScanCallbackScanner(BeaconTypeDetector beaconTypeDetector, ScanContext scanContext, Marker marker, SystemServices systemServices, ScanConfig scanConfig, LocationConfig locationConfig, ScanReporter scanReporter) {
        super(beaconTypeDetector, scanContext, marker, systemServices, scanConfig, locationConfig, scanReporter);
        // Only onScanResult and onScanFailed are overridden, so batched results reach
        // ScanCallback's empty default.
        this.scanCallback = new ScanCallback() {
            @Override
            public final void onScanResult(int callbackType, ScanResult result) {
                ScanCallbackScanner.this.onScanResults(Collections.singletonList(result));
            }

            @Override
            public final void onScanFailed(int errorCode) {
                ScanCallbackScanner.this.onScanFailed();
            }
        };
    }

    @Override
    public final void stopScan(BluetoothLeScanner scanner) {
        scanner.stopScan(scanCallback);
    }

    @Override
    public final void startScan(BluetoothLeScanner scanner, ScanRequest scanRequest) {
        // This overload returns nothing, so start errors arrive later through the callback's
        // onScanFailed.
        scanner.startScan(scanRequest.filters, scanRequest.settings, scanCallback);
    }
}
