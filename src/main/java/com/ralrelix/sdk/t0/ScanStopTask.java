/*
 * Runnable that wraps one BleScanner so that BleScanner.stopScanning can be posted or scheduled to
 * run later.
 */
package com.ralrelix.sdk.t0;

import com.ralrelix.proximity.core.bluetooth.BleScanner;

public final class ScanStopTask implements Runnable {

    public final BleScanner scanner;

    public ScanStopTask(BleScanner scanner) {
        this.scanner = scanner;
    }

    @Override
    public final void run() {
        BleScanner.stopScanning(scanner);
    }

}
