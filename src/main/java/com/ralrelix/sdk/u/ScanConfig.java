package com.ralrelix.sdk.u;

import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;

import com.ralrelix.sdk.t0.ScanRequest;

import java.util.ArrayList;

/**
 * Scan mode and batching delay for the scanners' requests.
 */
public final class ScanConfig {

    public int scanMode = ScanSettings.SCAN_MODE_LOW_POWER;
    public long reportDelayMillis = 0;

    public ScanRequest newRequest() {
        ScanSettings settings = new ScanSettings.Builder()
                .setScanMode(scanMode)
                .setReportDelay(reportDelayMillis)
                .build();
        return new ScanRequest(new ArrayList<ScanFilter>(), settings);
    }
}
