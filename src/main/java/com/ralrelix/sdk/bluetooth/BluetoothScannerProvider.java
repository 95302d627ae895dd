package com.ralrelix.sdk.bluetooth;

import com.ralrelix.proximity.core.bluetooth.BleScanner;
import com.ralrelix.sdk.rules.SightingRule;

/**
 * Holds the process's BLE scanner and the rule its sightings are judged by.
 */
public final class BluetoothScannerProvider {

    private static BluetoothScannerProvider instance;

    public BleScanner scanner;
    public final SightingRule sightingRule = new SightingRule();

    public static synchronized BluetoothScannerProvider getInstance() {
        if (instance == null) {
            instance = new BluetoothScannerProvider();
        }
        return instance;
    }

    public SightingRule getSightingRule() {
        return sightingRule;
    }
}
