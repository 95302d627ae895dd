package com.ralrelix.sdk.sighting;

import com.ralrelix.proximity.core.sighting.Sighting;
import com.ralrelix.proximity.impl.TransmitterInternal;
import com.ralrelix.sdk.bluetooth.BluetoothScannerProvider;
import com.ralrelix.sdk.events.EventDispatcher;
import com.ralrelix.sdk.logging.SdkLogger;
import com.ralrelix.sdk.providers.StorageProvider;
import com.ralrelix.sdk.rules.SightingRule;
import android.content.Context;
import com.ralrelix.sdk.runtime.Scheduler;
import com.ralrelix.sdk.t0.ScanErrorListener;
import com.ralrelix.sdk.t0.ScanListener;
import com.ralrelix.sdk.storage.WeakListenerList;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Receives sightings from the Bluetooth Scanning subsystem and distributes
 * them to registered listeners. Also manages the state of Bluetooth scanning,
 * starting and stopping it according to how many listeners have been
 * registered.
 */
public final class SightingHandler implements SightingLifecycle, ScanErrorListener {

    /**
     * Shared by all handlers; also used to report exceptions thrown by listeners.
     */
    public static SdkLogger log = new SdkLogger(SightingHandler.class.getName());

    /**
     * Bluetooth scanning subsystem.
     */
    public ScanListener scanner;

    public final EventDispatcher dispatcher;

    public final SightingCache store;

    /**
     * Receives sightings as they are reported.
     */
    public ListenerSet listeners;

    /**
     * Indicates if Bluetooth scanning is active.
     */
    public AtomicBoolean scanning;

    /**
     * Scanning follows membership: the first add starts it and removing the last stops it.
     */
    public final class ListenerSet extends WeakListenerList<SightingListener> {

        /**
         * Rule whose RSSI settings are logged with each sighting.
         */
        public SightingRule rule;

        public ListenerSet(SightingRule rule) {
            super();
            this.rule = rule;
        }

        /**
         * Called immediately after adding the first element to an empty set.
         * Ensures that Bluetooth scanning is active.
         */
        @Override
        public void onFirstAdded() {
            startScanning();
        }

        /**
         * Called just after the last element is removed from the set. Ensures
         * that scanning is shut off.
         */
        @Override
        public void onEmpty() {
            stopScanning();
        }

    }

    public SightingHandler(Context context, Map cache) {
        this.dispatcher = new EventDispatcher(this, new Scheduler(), context, cache);
        // Assigned but not read by the code shown here.
        this.store = StorageProvider.getInstance().getSightingCache();
        this.listeners = new ListenerSet(BluetoothScannerProvider.getInstance().getSightingRule());
        this.scanning = new AtomicBoolean(false);
    }


    /**
     * Synchronized so sightings are delivered to listeners one at a time and never interleave with
     * start or stop.
     */
    public synchronized final void notifySighting(final Sighting sighting, final TransmitterInternal transmitter) {
        log.debug("Notifying sighting payload={}, transmitterIdentifier={}, transmitterName={}", sighting.getPayload(), transmitter.getIdentifier(), transmitter.getName());

        // Map the -70 reading to Integer.MAX_VALUE
        if (transmitter.getTemperature() == -70) {
            // Mutates the caller's transmitter, so every listener and later reader sees
            // Integer.MAX_VALUE instead of -70.
            transmitter.setTemperature(Integer.MAX_VALUE);
        }

        // Log the sighting against the rule's configured RSSI thresholds
        SightingRule rule = listeners.rule;
        if (rule.enabled && rule.loggingEnabled) {
            // When neither threshold is configured the log shows "ANY" for both.
            if (rule.rssiSettings.getArrivalRssi() == null && rule.rssiSettings.getDepartureRssi() == null) {
                Object[] arguments = {transmitter.getName(), sighting.getRssi(), "ANY", "ANY"};
                SightingRule.log.logger.debug("Sighted '{}' with RSSI [{}]. Configured Arrival RSSI [{}], configured Departure RSSI [{}]",
                        arguments);
            } else {
                Object[] arguments = {transmitter.getName(), sighting.getRssi(), rule.rssiSettings.getArrivalRssi(), rule.rssiSettings.getDepartureRssi()};
                SightingRule.log.logger.debug("Sighted '{}' with RSSI [{}]. Configured Arrival RSSI [{}], configured Departure RSSI [{}]",
                        arguments);
            }
        }

        for (SightingListener listener : listeners) {
            try {
                listener.onSighting(sighting, transmitter);
            } catch (Exception e) {
                // A failing listener is logged and skipped so the remaining listeners still
                // receive the sighting.
                log.exception(e);
            }
        }
    }

    public synchronized final void stopScanning() {
        // Does nothing when no scanner is attached or scanning is already off, so repeated calls
        // are harmless.
        if (scanner != null && scanning.get()) {
            scanner.onScanStopped();
            scanning.set(false);
        }
    }

    public synchronized final void startScanning() {
        if (scanner != null) {
            final int listenerSetSize;
            // Read the size under the set's lock.
            synchronized (listeners) {
                listenerSetSize = listeners.size();
            }

            if (listenerSetSize > 0) {
                // onScanStarted is reported only when the scanner itself reports scanning and this
                // handler has not already started.
                if (!scanning.get() && scanner.isScanning()) {
                    scanner.onScanStarted();
                    scanning.set(true);
                }
            }
        }
    }

    // ---------------------------------------------------------------------
    //   Interface ScanErrorListener
    // ---------------------------------------------------------------------

    @Override
    public final void onError(int errorCode) {
        // Error codes are ignored until a scanner is attached.
        if (scanner != null) {
            // 10: Bluetooth turned off, 12: Bluetooth turned on
            if (errorCode == 10) {
                stopScanning();
            } else if (errorCode == 12) {
                startScanning();
            }
        }
    }

}
