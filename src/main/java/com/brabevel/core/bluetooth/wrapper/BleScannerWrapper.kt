package com.brabevel.core.bluetooth.wrapper

import android.bluetooth.le.ScanResult

/**
 * Clients of the shared BLE scanner.
 */
interface BleScannerWrapper {
    interface Listener {
        fun onScanResult(result: ScanResult)

        fun onCycleEnd()
    }
}
