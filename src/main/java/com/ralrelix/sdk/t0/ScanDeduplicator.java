/*
 * Filters repeated BLE scan results by keeping, for each BluetoothDevice, the RSSI and timestamp
 * of its latest result in lastSeen. Every call replaces the device's entry, so each check compares
 * against the preceding result for that device. Pruning runs only when a device with no entry
 * arrives.
 */
package com.ralrelix.sdk.t0;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanResult;

import com.ralrelix.sdk.logging.SdkLogger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public final class ScanDeduplicator {

    public static final SdkLogger log = new SdkLogger(ScanDeduplicator.class.getName());

    public static final long windowNanos = TimeUnit.SECONDS.toNanos(5);

    public HashMap<BluetoothDevice, DeviceSighting> lastSeen = new HashMap<>();

    public static final class DeviceSighting {

        public final int rssi;

        public final long timestampNanos;

        public static final long matchWindowNanos = TimeUnit.MILLISECONDS.toNanos(50);

        public DeviceSighting(ScanResult scanResult) {
            this.timestampNanos = scanResult.getTimestampNanos();
            this.rssi = scanResult.getRssi();
        }

        public static boolean isSameSighting(DeviceSighting previousSighting, DeviceSighting currentSighting) {
            // Example: RSSI -60 at 1,000,000,000 ns and RSSI -60 at 1,030,000,000 ns are 30 ms
            // apart, so the second counts as a duplicate. At 60 ms apart, or with RSSI -61, it
            // does not.
            return previousSighting.rssi == currentSighting.rssi && Math.abs(previousSighting.timestampNanos - currentSighting.timestampNanos) < matchWindowNanos;
        }

        public static boolean isExpired(DeviceSighting sighting, long sampleTimestampNanos) {
            // The test is strictly greater, so an entry exactly five seconds older than the sample
            // is kept.
            return (sampleTimestampNanos - sighting.timestampNanos) > windowNanos;
        }
    }

    // A result is a duplicate when the same device reports the same RSSI within 50 ms.
    // A newly seen device also prunes devices not seen for five seconds.
    public final boolean isDuplicate(ScanResult scanResult) {
        DeviceSighting previousSighting = lastSeen.get(scanResult.getDevice());
        DeviceSighting currentSighting = new DeviceSighting(scanResult);
        // The put happens before the check, so even a duplicate refreshes the stored timestamp. A
        // run of identical reports 40 ms apart therefore stays duplicate throughout.
        lastSeen.put(scanResult.getDevice(), currentSighting);
        if (previousSighting != null) {
            boolean isDuplicate = DeviceSighting.isSameSighting(previousSighting, currentSighting);

            if (log.logger.isTraceEnabled()) {
                scanResult.getDevice().getAddress();
            }
            return isDuplicate;
        } else {
            long sampleTimestampNanos = scanResult.getTimestampNanos();
            // The new device's own entry is already in the map, but its age is zero, so this loop
            // never removes it.
            Iterator iterator = lastSeen.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();

                if (DeviceSighting.isExpired((DeviceSighting) entry.getValue(), sampleTimestampNanos)) {
                    ((BluetoothDevice) entry.getKey()).getAddress();
                    iterator.remove();
                }
            }
            return false;
        }

    }

}
