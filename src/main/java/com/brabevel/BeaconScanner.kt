/*
 * Runs BLE scanning as a repeating cycle on a main-thread handler. start posts cycleRunnable,
 * which starts a scan and reschedules itself after scanPeriod. On the next run it stops the scan,
 * reports the cycle end through advertise, and waits betweenScanPeriod. The running flag says
 * whether the cycle should go on, and the scanning flag says whether a platform scan is live.
 * updateCycle and setScanFilters only store values, which take effect at the next posting or the
 * next scan start.
 */
package com.brabevel

import android.annotation.SuppressLint
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.brabevel.core.bluetooth.BluetoothAdapterWrapper
import com.brabevel.core.bluetooth.scanner.CycledLeScanCallback
import com.brabevel.core.management.ConfigurationManager
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.util.PTRAdvertiserImpl

/**
 * Scans for BLE advertisements in cycles: scanPeriod of scanning, then betweenScanPeriod of rest;
 * each result and each cycle end goes to the listeners.
 */
internal class BeaconScanner(
    @JvmField val context: Context,
    private var scanPeriod: Long,
    private var betweenScanPeriod: Long,
    private var foreground: Boolean,
    private val bluetoothAdapterWrapper: BluetoothAdapterWrapper,
    private val configurationManager: ConfigurationManager
) : PTRAdvertiserImpl<CycledLeScanCallback>() {

    /**
     * When the current background scanning began, 0 while in the foreground.
     */
    @JvmField
    var backgroundStartTime: Long = 0

    private val handler = Handler(Looper.getMainLooper())
    /**
     * One callback instance serves both startScan and stopScan, because the platform identifies
     * the scan to stop by its callback object.
     */
    private val scanCallback = BleScanCallback(this)
    private var scanFilters: List<ScanFilter?>? = null
    /**
     * Cleared by stop, so a run that still fires returns without rescheduling and the cycle ends.
     */
    private var running = false
    /**
     * True only after startScan returned without a SecurityException; stopLeScan acts only while
     * it is set.
     */
    private var scanning = false

    constructor(
        context: Context,
        scanPeriod: Int,
        betweenScanPeriod: Int,
        foreground: Boolean,
        bluetoothAdapterWrapper: BluetoothAdapterWrapper,
        configurationManager: ConfigurationManager
    ) : this(context, scanPeriod.toLong(), betweenScanPeriod.toLong(), foreground, bluetoothAdapterWrapper, configurationManager)

    private val cycleRunnable = object : Runnable {
        override fun run() {
            if (!running) return
            // Example with scanPeriod 1100 and betweenScanPeriod 0: each run after the first stops
            // the scan, reports the cycle end, then falls through and starts the next scan at
            // once.
            if (scanning) {
                stopLeScan()
                advertise { it.onCycleEnd() }
                if (betweenScanPeriod > 0) {
                    handler.postDelayed(this, betweenScanPeriod)
                    return
                }
            }
            // If the start fails, scanning stays false and the run after scanPeriod simply tries
            // again.
            startLeScan()
            handler.postDelayed(this, scanPeriod)
        }
    }

    /**
     * Delays already posted keep their old length, and foreground changes only the mode of the
     * next scan started.
     */
    fun updateCycle(scanPeriod: Long, betweenScanPeriod: Long, background: Boolean) {
        this.scanPeriod = scanPeriod
        this.betweenScanPeriod = betweenScanPeriod
        this.foreground = !background
        backgroundStartTime = if (background) System.currentTimeMillis() else 0
    }

    fun setScanFilters(scanFilters: List<ScanFilter?>?) {
        this.scanFilters = scanFilters
    }

    fun start() {
        if (running) return
        running = true
        // Posted rather than run inline, so the first scan starts on the main thread.
        handler.post(cycleRunnable)
    }

    fun stop() {
        running = false
        handler.removeCallbacks(cycleRunnable)
        stopLeScan()
    }

    fun release() {
        stop()
        removeAllListeners()
    }

    @SuppressLint("MissingPermission")
    private fun startLeScan() {
        val scanner = bluetoothAdapterWrapper.bluetoothLeScanner
        if (scanner == null) {
            Plog.w("Bluetooth LE scanner is not available")
            return
        }
        val settings = ScanSettings.Builder()
            .setScanMode(if (foreground) ScanSettings.SCAN_MODE_LOW_LATENCY else ScanSettings.SCAN_MODE_LOW_POWER)
            .build()
        try {
            // A null list scans unfiltered, and null entries are dropped.
            scanner.startScan(scanFilters?.filterNotNull(), settings, scanCallback)
            scanning = true
        } catch (e: SecurityException) {
            Plog.e("Bluetooth scan permission is not granted: $e")
        }
    }

    @SuppressLint("MissingPermission")
    private fun stopLeScan() {
        if (!scanning) return
        // Cleared before stopScan, so a stop that throws still leaves the next run free to start a
        // scan.
        scanning = false
        try {
            bluetoothAdapterWrapper.bluetoothLeScanner?.stopScan(scanCallback)
        } catch (e: SecurityException) {
            Plog.e("Bluetooth scan permission is not granted: $e")
        } catch (e: IllegalStateException) {
            Plog.w("Bluetooth is off: $e")
        }
    }
}
