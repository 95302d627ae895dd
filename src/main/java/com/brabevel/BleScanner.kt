/*
 * Runs Bluetooth LE scanning for several listeners, each with its own ScanSchedule, and merges the
 * schedules into one cycle for the shared BeaconScanner. The first startScanning call subscribes
 * to Bluetooth, screen and feature events on a background thread. When the last listener leaves
 * through stopScanning, the class unsubscribes and stops and releases the scanner on the UI
 * thread. Registration, screen and prerequisite changes all go through reconfigureScanning, which
 * checks permissions and services, rebuilds the merged schedule and restarts the scanner only when
 * the schedule changed. Scan results and cycle ends flow back to every registered listener under
 * one lock.
 */
package com.brabevel

import android.bluetooth.BluetoothAdapter
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanResult
import android.content.Context
import com.brabevel.core.bluetooth.scanner.CycledLeScanCallback
import com.brabevel.core.bluetooth.wrapper.BleScannerWrapper
import com.brabevel.core.feature.FeatureAvailabilityCoordinator
import com.brabevel.core.feature.SystemFeature
import com.brabevel.core.feature.SystemFeatureState
import com.brabevel.core.management.AppStateManager
import com.brabevel.core.management.Pointr
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.receiver.BluetoothStateChangeReceiver
import com.brabevel.core.receiver.ScreenOnOffReceiver
import com.brabevel.core.util.DeviceUtils
import com.brabevel.core.util.PointrExecutor
import com.brabevel.core.util.internal.isScreenInteractive
import com.brabevel.core.util.internal.orElse
import java.util.Collections
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Serves as the single callback for scanner, Bluetooth state, screen state and feature
 * availability events, so each event ends up here as a stop, a start or a reconfiguration.
 */
internal class BleScanner(
    private val context: Context,
    private val cycledLeScanner: BeaconScanner,
    private val appStateManager: AppStateManager,
    private val featureAvailabilityCoordinator: FeatureAvailabilityCoordinator
) : CycledLeScanCallback, BluetoothStateChangeReceiver.Listener,
    com.brabevel.core.receiver.ScreenOnOffReceiver.Listener,
    FeatureAvailabilityCoordinator.Listener {

    /**
     * Holds one schedule per listener; registering the same listener again keeps only its latest
     * schedule. Reads and iterations are wrapped in synchronized(lock), so delivery and merging
     * see a stable set of listeners.
     */
    private val listenerConfigs: MutableMap<BleScannerWrapper.Listener, ScanSchedule> =
        Collections.synchronizedMap(hashMapOf())

    private val lock = Any()
    /**
     * Caches the last result of areScanPrerequisitesMet; the feature callback uses it to react
     * only when the answer flips.
     */
    private val scanningReady = AtomicBoolean(false)
    /**
     * Merged schedule last handed to the scanner. Null means no schedule is active, and in that
     * case updateScanConfig stops the scanner.
     */
    private var currentConfig: ScanSchedule? = null
    /**
     * True while a scan-result delivery is queued and has not started yet.
     */
    private val scanResultPending = AtomicBoolean(false)
    /**
     * Results waiting for delivery. The scanner callback fills the queue, and one background task
     * at a time drains it.
     */
    private val pendingScanResults = ConcurrentLinkedQueue<ScanResult>()

    /**
     * Only set in startScanningInternal on API 27+ and by the screen callback, so otherwise it
     * stays false.
     */
    private var screenInteractive: Boolean = false
    /**
     * True between registering and removing the screen receiver; it decides which filter branch
     * updateScanConfigIfChanged builds.
     */
    private var screenReceiverRegistered: Boolean = false

    /**
     * Reads the global core location flag on every access. If the Pointr instance or any
     * configuration level along the chain is missing, the result is false, which blocks scanning.
     */
    private val coreLocationEnabled: Boolean
        get() {
            return Pointr.getPointr()
                ?.configurationManager
                ?.globalConfiguration
                ?.positionManagerConfiguration?.isCoreLocationEnabled
                ?: false
        }

    // region Init
    private val scanExecutor = PointrExecutor(BleScanner::class.java.toString())

    // endregion

    // region BleScanner
    private fun reconfigureScanning() {
        Plog.d("Reconfiguring ble scanning")
        // Refreshes the readiness flag first, so the schedule is only rebuilt while permissions,
        // services and core location all allow scanning.
        scanningReady.set(areScanPrerequisitesMet())

        if (!scanningReady.get()) {
            Plog.w("Missing permissions or system services to start bluetooth scanning. Will be trigger once required permissions granted and services enabled!")
        } else {
            // updateScanConfigIfChanged both detects and stores a new merged schedule. The scanner
            // is restarted only when it reports a change, which avoids needless stop/start cycles.
            if (updateScanConfigIfChanged()) {
                Plog.v("Scan config updated. Restarting the scanning!")
                updateScanConfig()
            }else{
                Plog.i("not updating as scan config is same")
            }
        }
    }

    /**
     * Subscribes to Bluetooth, scanner, screen and feature events; it runs on the background
     * executor when the first listener arrives.
     */
    private fun startScanningInternal() {
        Plog.v("Starting ${BleScanner::class.java}")

        BluetoothStateChangeReceiver.getInstance().addListener(context, this)
        cycledLeScanner.addListener(this)

        // Below API 27 the screen receiver is never registered, so screenReceiverRegistered stays
        // false and the merged filters are never used.
        if (DeviceUtils.hasO_MR1()) {
            Plog.v("Device API level is at least 27. Registering screen on/off receiver")
            ScreenOnOffReceiver.getInstance().addListener(context, this)
            screenInteractive = context.isScreenInteractive()
            screenReceiverRegistered = true
        } else {
            Plog.v("Device is not samsung and it's API level is less then 27. Won't register screen on/off receiver.")
        }

        featureAvailabilityCoordinator.addListener(this)
        // Readiness is recomputed here because this can run after startScanning's own
        // reconfigureScanning call has already finished on the caller thread.
        scanningReady.set(areScanPrerequisitesMet())
    }

    private fun stopScanningInternal() {
        Plog.v("Stopping ${BleScanner::class.java}")

        BluetoothStateChangeReceiver.getInstance().removeListener(context, this)
        // Stopping scanner explicitly on UI thread.
        scanExecutor.runOnUiThread {
            cycledLeScanner.stop()
            cycledLeScanner.release()
            currentConfig = null
        }
        cycledLeScanner.removeListener(this)

        if (screenReceiverRegistered) {
            ScreenOnOffReceiver.getInstance().removeListener(context, this)
            screenReceiverRegistered = false
        }

        featureAvailabilityCoordinator.removeListener(this)
    }

    /**
     * Pushes currentConfig to the scanner: cycle timings and filters first, then a stop and start
     * on the UI thread so they take effect. The third argument to updateCycle is true only when
     * appState equals 3.
     */
    private fun updateScanConfig() {
        Plog.d("Updating BLE scan configuration")
        currentConfig?.run {
            cycledLeScanner.updateCycle(
                scanDurationInMillis,
                silenceDurationInMillis,
                appStateManager.appState == 3
            )
            cycledLeScanner.setScanFilters(scanFilters)
            // Restart bluetooth scanning explicitly on UI thread
            scanExecutor.runOnUiThread {
                cycledLeScanner.stop()
                cycledLeScanner.start()
            }
        }.orElse {
            Plog.i("Scan configuration is null. Stop Ble scanning")
            // Stopping bluetooth scanning explicitly on UI thread
            scanExecutor.runOnUiThread {
                cycledLeScanner.stop()
            }
        }
    }

    /**
     * Registers or replaces the listener's schedule, then reconfigures. The empty check runs
     * before the insert, so only the first listener of an idle scanner queues
     * startScanningInternal in the background. reconfigureScanning, by contrast, runs at once on
     * the caller's thread.
     */
    fun startScanning(config: ScanSchedule, listener: BleScannerWrapper.Listener) {
        // Start explicitly on background thread
        if (hasNoListeners()) {
            scanExecutor.runOnBackground { startScanningInternal() }
        }

        synchronized(lock) {
            listenerConfigs[listener] = config
        }

        reconfigureScanning()
    }

    override fun onBluetoothCorrupted() {
        cycledLeScanner.stop()
    }

    /**
     * On recovery the scanner restarts with the cycle it was last given, but only while core
     * location is enabled.
     */
    override fun onBluetoothRestored() {
        if (coreLocationEnabled) {
            cycledLeScanner.start()
        }
    }

    /**
     * Only STATE_OFF and STATE_ON act here; intermediate states such as turning on or turning off
     * are ignored.
     */
    override fun onBluetoothStateChanged(state: Int) {
        when (state) {
            BluetoothAdapter.STATE_OFF -> {
                cycledLeScanner.stop()
            }
            BluetoothAdapter.STATE_ON -> {
                if (coreLocationEnabled) {
                    cycledLeScanner.start()
                }
            }
        }
    }

    /**
     * Forwards the end of each scan cycle to every listener while holding the lock.
     */
    override fun onCycleEnd() {
        synchronized(lock) {
            for (scanListener in listenerConfigs.keys) {
                scanListener.onCycleEnd()
            }
        }
    }

    override fun onFeatureAvailabilityCoordinatorFeatureStateChanged(
        feature: Int,
        featureState: Int
    ) {
        val hasScanPrerequisitesMet = areScanPrerequisitesMet()

        // compareAndSet(!x, x) succeeds only when the stored flag differs from the new result, so
        // each flip triggers exactly one reconfiguration. Example: stored false and new true sets
        // the flag to true and reconfigures. Stored true and new true fails the compare, so
        // nothing happens.
        if (scanningReady.compareAndSet(!hasScanPrerequisitesMet, hasScanPrerequisitesMet)) {
            Plog.i("System service and permissions state is updated. Reconfigure scanning!")
            reconfigureScanning()
        }
    }

    override fun onLeScan(scanResult: ScanResult) {
        // Scan results are delivered on a background thread under the lock, so that listeners
        // stay consistent with the registered scan configurations.
        // Only one delivery is queued at a time; it delivers every result queued until it ends.
        pendingScanResults.add(scanResult)
        if (scanResultPending.compareAndSet(false, true)) {
            scanExecutor.runOnBackground {
                // The flag is cleared before draining, so a result added during the drain
                // schedules one more delivery and never sits in the queue unseen.
                scanResultPending.set(false)
                synchronized(lock) {
                    // poll returns null once the queue is empty, which ends the sequence; each
                    // result goes to every listener in turn.
                    generateSequence { pendingScanResults.poll() }.forEach { result ->
                        listenerConfigs.keys.forEach {
                            it.onScanResult(result)
                        }
                    }
                }
            }
        }
    }
    /**
     * The filter branch depends on screenInteractive, so a screen change rebuilds the schedule
     * whenever core location is on.
     */
    override fun onScreenStateChanged(interactive: Boolean) {
        screenInteractive = interactive
        if (coreLocationEnabled) {
            reconfigureScanning()
        }
    }


    /**
     * Checks location permission, location services, Bluetooth and core location in that order and
     * returns false at the first blocker. A permission other than ALWAYS only logs a warning; only
     * DENIED fails.
     */
    private fun areScanPrerequisitesMet(): Boolean {
        val featureAvailability = featureAvailabilityCoordinator
        val locationPermissionFeatureState = featureAvailability
            .isFeatureAvailable(SystemFeature.LOCATION_PERMISSION)
        if (locationPermissionFeatureState != SystemFeatureState.ALWAYS) {
            Plog.w("Location permission is not granted as always. Please ensure to obtain Always granter permission for better performance")
        }
        // Bluetooth scanning cannot be requested if location permission is denied.
        if (locationPermissionFeatureState == SystemFeatureState.DENIED) {
            Plog.w("Location permission is denied. Bluetooth scanning won't work!")
            return false
        }

        // Bluetooth scanning cannot be requested without location services enabled.
        val locationServicesState: Int =
            featureAvailability.isFeatureAvailable(SystemFeature.LOCATION)
        if (locationServicesState != SystemFeatureState.ON) {
            Plog.w("Location services are not enabled. Bluetooth scanning won't work")
            return false
        }

        // Bluetooth must be available; any other state stops bluetooth scanning.
        val bluetoothState: Int =
            featureAvailability.isFeatureAvailable(SystemFeature.BLE)
        if (bluetoothState != SystemFeatureState.ON) {
            Plog.w("Bluetooth is not enabled. Bluetooth scanning won't work")
            return false
        }
        // Bluetooth scanning requires core location to be enabled.
        if (!coreLocationEnabled) {
            Plog.w("Core location is disabled. Bluetooth scanning won't work")

            return false
        }
        Plog.v("All system services enabled and permissions granted. Bluetooth scanning is good to work")
        return true
    }

    private fun hasNoListeners(): Boolean {
        synchronized(lock) { return listenerConfigs.isEmpty() }
    }

    /**
     * Reconfigures only if the listener was registered. When the map becomes empty and
     * prerequisites hold, that reconfiguration has already cleared currentConfig and stopped the
     * scanner before the teardown is queued.
     */
    fun stopScanning(listener: BleScannerWrapper.Listener) {
        val oldValue = synchronized(lock) {
            listenerConfigs.remove(listener)
        }

        if (oldValue != null) {
            reconfigureScanning()
        } else {
            Plog.v("Removed listener is not registered previously. Won't update scan configuration")
        }

        if (hasNoListeners()) {
            Plog.v("Last listener is removed.")
            scanExecutor.runOnBackground { stopScanningInternal() }
        }
    }

    /**
     * Merges all schedules and stores the result in currentConfig when it differs, returning
     * whether it changed. The merge keeps the longest scan, the shortest silence and every filter.
     * Example: A(4000, 1000, [f1]) and B(2000, 500, [f2]) give (4000, 500, [f1, f2]).
     */
    private fun updateScanConfigIfChanged(): Boolean {
        Plog.d("Checking scan config changes")
        val scanFilters: MutableList<ScanFilter?> = ArrayList()
        var scanDurationInMillis: Long
        var silenceDurationInMillis: Long

        // With no listeners, a non-null config is cleared and reported as a change so the scanner
        // gets stopped. A second call then reports no change.
        if (hasNoListeners()) {
            if (currentConfig != null) {
                Plog.v("There are no active listeners and there is a previously valid scan config. Invalidating scan config")
                currentConfig = null
                return true
            }

            Plog.v("Previous scan config is invalid and listeners is empty. Won't update the scanning")
            return false
        }

        // If the map empties between the check above and this read, the recursive call takes the
        // no-listener branch.
        val firstConfigEntry: ScanSchedule =
            synchronized(lock) { listenerConfigs.values.firstOrNull() }
                ?: return updateScanConfigIfChanged()

        scanDurationInMillis = firstConfigEntry.scanDurationInMillis
        silenceDurationInMillis = firstConfigEntry.silenceDurationInMillis

        synchronized(lock) {
            for (configEntry in listenerConfigs.values) {
                if (configEntry.scanDurationInMillis > scanDurationInMillis) {
                    scanDurationInMillis = configEntry.scanDurationInMillis
                }
                if (configEntry.silenceDurationInMillis < silenceDurationInMillis) {
                    silenceDurationInMillis = configEntry.silenceDurationInMillis
                }
                val insertedScanFilterList: List<ScanFilter?> =
                    configEntry.scanFilters ?: emptyList()
                scanFilters.addAll(insertedScanFilterList)
            }
        }

        Plog.v("Beacon scanning period: $scanDurationInMillis ms")
        Plog.v("Beacon silence period : $silenceDurationInMillis ms")

        // An interactive screen with the receiver registered uses the merged filters. An
        // interactive screen without the receiver uses one empty ScanFilter, which sets no match
        // criteria. A non-interactive screen passes null filters.
        val updatedConfig: ScanSchedule? = if (screenInteractive && screenReceiverRegistered) {
            ScanSchedule(scanDurationInMillis, silenceDurationInMillis, scanFilters)
        } else if (screenInteractive) {
            val emptyScanFilters: List<ScanFilter> = Collections.singletonList(
                ScanFilter.Builder().build()
            )
            ScanSchedule(scanDurationInMillis, silenceDurationInMillis, emptyScanFilters)
        } else {
            ScanSchedule(scanDurationInMillis, silenceDurationInMillis, null)
        }

        // ScanSchedule.equals compares both durations and the filter lists, so a rebuilt but
        // identical schedule does not restart the scanner.
        if (updatedConfig == currentConfig) {
            Plog.v("Previous configuration is same as the updated configuration. Scan config = |$currentConfig|")
            return false
        }

        Plog.v("Scan configuration is updated. Previous Configuration = |$currentConfig|. Update Configuration = |$updatedConfig|")
        currentConfig = updatedConfig

        return true
    }
    // endregion
}
