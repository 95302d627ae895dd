package com.brabevel

import android.bluetooth.le.ScanFilter

/**
 * scanDurationInMillis, scan period of a bluetooth scan cycle in milliseconds
 * silenceDurationInMillis, silence period of a bluetooth scan cycle in milliseconds
 * scanFilters, list containing the scanfilters to scan.
 */
internal class ScanSchedule(
    val scanDurationInMillis: Long,
    val silenceDurationInMillis: Long,
    val scanFilters: List<ScanFilter?>?
) {
    /**
     * Durations and filter lists are compared by value, so a merged schedule equal to the current
     * one does not restart scanning.
     */
    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        if (o !is ScanSchedule) return false

        if (scanDurationInMillis != o.scanDurationInMillis) return false
        if (silenceDurationInMillis != o.silenceDurationInMillis) return false
        return scanFilters == o.scanFilters
    }

    /**
     * Consistent with equals; null filters hash as 0.
     */
    override fun hashCode(): Int {
        var result = scanDurationInMillis.hashCode()
        result = 31 * result + silenceDurationInMillis.hashCode()
        result = 31 * result + (scanFilters?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "BleScanConfig(" +
                "scanDurationInMillis=" + scanDurationInMillis +
                ", silenceDurationInMillis=" + silenceDurationInMillis +
                ", scanFilters=" + scanFilters +
                ')'
    }
}
