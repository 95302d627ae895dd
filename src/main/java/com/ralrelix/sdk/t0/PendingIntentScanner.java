/*
 * A BleScanner variant that delivers scan results through a PendingIntent aimed at
 * PendingIntentBluetoothScanReceiver instead of a callback object. The intent is built once in the
 * constructor and reused by both startScan and stopScan, because stopScan must receive the same
 * PendingIntent that started the scan.
 */
package com.ralrelix.sdk.t0;

import android.app.PendingIntent;
import android.bluetooth.le.BluetoothLeScanner;
import android.content.Context;

import com.ralrelix.proximity.core.bluetooth.BeaconTypeDetector;
import com.ralrelix.proximity.core.bluetooth.BleScanner;
import com.ralrelix.proximity.core.bluetooth.PendingIntentBluetoothScanReceiver;
import com.ralrelix.sdk.storage.LocationConfig;
import com.ralrelix.sdk.sighting.Marker;
import com.ralrelix.sdk.services.SystemServices;
import com.ralrelix.sdk.logging.SdkLogger;
import com.ralrelix.sdk.u.ScanConfig;
import com.ralrelix.sdk.u.ScanReporter;

public final class PendingIntentScanner extends BleScanner {

    public static final SdkLogger log = new SdkLogger(PendingIntentScanner.class.getName());

    public final PendingIntent pendingIntent;

    public PendingIntentScanner(BeaconTypeDetector beaconTypeDetector, ScanContext scanContext, Marker marker, SystemServices systemServices, ScanConfig scanConfig, LocationConfig locationConfig, ScanReporter scanReporter, Context context) {
        super(beaconTypeDetector, scanContext, marker, systemServices, scanConfig, locationConfig, scanReporter);
        this.pendingIntent = PendingIntentBluetoothScanReceiver.getReceiverIntent(context);
    }

    @Override
    public final void startScan(BluetoothLeScanner scanner, ScanRequest scanRequest) {
        // This startScan overload returns 0 on success and an error code otherwise. Any non-zero
        // code goes to onScanFailed, and the code itself is not passed on.
        if (scanner.startScan(scanRequest.filters, scanRequest.settings, pendingIntent) != 0) {
            this.onScanFailed();
        }
    }

    @Override
    public final void stopScan(BluetoothLeScanner bluetoothLeScanner) {
        bluetoothLeScanner.stopScan(pendingIntent);
    }
}
