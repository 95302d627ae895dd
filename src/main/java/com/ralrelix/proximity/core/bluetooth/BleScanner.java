/*
 * Drives one BLE scan session and turns its results into sightings. start() and stop() flip the
 * scanning flag and call the subclass's startScan or stopScan with the adapter's LE scanner. A
 * result that has a scan record and is not a duplicate is parsed into AdvertisementData, and the
 * BeaconTypeDetector picks a factory for it. The sighting that factory builds goes to the
 * ScanContext's result handler, and each change of scan state is reported to the ScanReporter.
 */
package com.ralrelix.proximity.core.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;

import com.ralrelix.proximity.core.sighting.Sighting;
import com.ralrelix.sdk.errors.SdkException;
import com.ralrelix.sdk.logging.SdkLogger;
import com.ralrelix.sdk.services.SystemServices;
import com.ralrelix.sdk.sighting.Marker;
import com.ralrelix.sdk.sighting2.SightingFactory;
import com.ralrelix.sdk.storage.LocationConfig;
import com.ralrelix.sdk.t0.AdvertisementData;
import com.ralrelix.sdk.t0.ScanContext;
import com.ralrelix.sdk.t0.ScanDeduplicator;
import com.ralrelix.sdk.t0.ScanListener;
import com.ralrelix.sdk.t0.ScanRequest;
import com.ralrelix.sdk.u.ScanConfig;
import com.ralrelix.sdk.u.ScanReporter;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Runs a BLE scan and turns the proximity beacons' advertisements into sightings for the scan context's sink.
 * Subclasses choose how results come back (PendingIntent or callback).
 */
public abstract class BleScanner implements ScanListener {

    public static final SdkLogger log = new SdkLogger(BleScanner.class.getName());

    public final BeaconTypeDetector beaconTypeDetector;
    public final ScanContext scanContext;
    public final Marker marker;
    public final SystemServices systemServices;
    public final ScanConfig scanConfig;
    public final LocationConfig locationConfig;
    public final ScanReporter scanReporter;
    public final ScanDeduplicator deduplicator = new ScanDeduplicator();
    /**
     * True from a successful start() until stop(), a reported stop or a failure.
     */
    public final AtomicBoolean scanning = new AtomicBoolean(false);

    public BleScanner(BeaconTypeDetector beaconTypeDetector, ScanContext scanContext, Marker marker, SystemServices systemServices,
                      ScanConfig scanConfig, LocationConfig locationConfig, ScanReporter scanReporter) {
        this.beaconTypeDetector = beaconTypeDetector;
        this.scanContext = scanContext;
        this.marker = marker;
        this.systemServices = systemServices;
        this.scanConfig = scanConfig;
        this.locationConfig = locationConfig;
        this.scanReporter = scanReporter;
    }

    public abstract void startScan(BluetoothLeScanner scanner, ScanRequest scanRequest);

    public abstract void stopScan(BluetoothLeScanner scanner);

    private BluetoothLeScanner leScanner() {
        BluetoothAdapter adapter = systemServices.getBluetoothAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            return null;
        }
        return adapter.getBluetoothLeScanner();
    }

    @Override
    public void start() {
        // A second start() while the flag is set does nothing, so startScan is not repeated
        // without a stop in between.
        if (scanning.get()) {
            return;
        }
        BluetoothLeScanner scanner = leScanner();
        // Null when the adapter is missing or Bluetooth is off; the flag stays false then, so a
        // later start() can try again.
        if (scanner == null) {
            log.w("Bluetooth scanning is not available");
            return;
        }
        scanning.set(true);
        startScan(scanner, scanConfig.newRequest());
        // Reads the flag again instead of passing true, so a failure reported while startScan ran
        // shows up here as false.
        scanReporter.onScanStateChanged(scanning.get());
    }

    @Override
    public void stop() {
        stopScanning(this);
    }

    public static void stopScanning(BleScanner bleScanner) {
        // getAndSet clears the flag and returns its old value in one step, so a scanner that was
        // not scanning is left alone and false is reported once per scan.
        if (!bleScanner.scanning.getAndSet(false)) {
            return;
        }
        BluetoothLeScanner scanner = bleScanner.leScanner();
        // If Bluetooth was turned off in the meantime there is no scanner to stop, but the change
        // of state is still reported.
        if (scanner != null) {
            bleScanner.stopScan(scanner);
        }
        bleScanner.scanReporter.onScanStateChanged(false);
    }

    @Override
    public void onScanResults(List<ScanResult> results) {
        if (results == null) {
            return;
        }
        for (ScanResult result : results) {
            ScanRecord record = result.getScanRecord();
            // Results without a record, and ones the deduplicator has already seen, are skipped
            // before any parsing.
            if (record == null || deduplicator.isDuplicate(result)) {
                continue;
            }
            // An SdkException from parsing or from getFactory, for example an unknown 128-bit
            // service id, drops only this result and the loop continues with the next one.
            try {
                AdvertisementData advertisement = new AdvertisementData(record.getBytes());
                SightingFactory factory = beaconTypeDetector.getFactory(advertisement);
                Sighting sighting = factory.createSighting(advertisement, result.getRssi());
                // A factory may return null, and then nothing is passed on.
                if (sighting != null) {
                    scanContext.resultHandler.onSighting(sighting);
                }
            } catch (SdkException e) {
                // not a proximity beacon
            }
        }
    }

    @Override
    public void onScanStarted() {
        log.debug("Scan reported started");
    }

    @Override
    public boolean isScanning() {
        return scanning.get();
    }

    @Override
    public void onScanFailed() {
        // Clears the flag without calling stopScan, and reports false even if the flag was already
        // false.
        scanning.set(false);
        scanReporter.onScanStateChanged(false);
    }

    @Override
    public void onScanStopped() {
        stopScanning(this);
    }

    @Override
    public void reset() {
        // Clears the deduplicator's history, so advertisements seen before are handled again.
        deduplicator.lastSeen.clear();
    }

    @Override
    public void refresh() {
        // Restarts only a running scan, so that a new ScanRequest from scanConfig takes effect; a
        // stopped scanner stays stopped.
        if (scanning.get()) {
            stopScanning(this);
            start();
        }
    }
}
