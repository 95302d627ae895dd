package com.brabevel.core.bluetooth.scanner

import android.bluetooth.le.ScanResult

/**
 * What a cycled scanner tells its listeners: each result, and the end of each scan cycle.
 */
interface CycledLeScanCallback {
    fun onLeScan(scanResult: ScanResult)

    fun onCycleEnd()
}
