package com.brabevel.core.positioning.internal.interfaces;

import android.bluetooth.BluetoothDevice;

import com.brabevel.core.positioning.model.PositioningTypes;

/**
 * Feeds the positioning core with what the device senses for it: beacon advertisements (also
 * from the Android O background scan), GPS fixes and geofence transitions.
 */
public interface LocationDataSupplier {
    PositioningTypes.PositioningServiceState getState();

    void processBackgroundLeScan(BluetoothDevice device, int rssi, byte[] scanRecord);

    void startAndroidOBackgroundScan();

    void stopAndroidOBackgroundScan();
}
