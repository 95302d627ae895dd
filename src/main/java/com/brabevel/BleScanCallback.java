/*
 * Receives BLE scan outcomes from the platform scanner and relays them to the owning
 * BeaconScanner. Single results and batched results are both passed on one at a time through
 * scanner.advertise. A positive backgroundStartTime on the scanner adds a verbose log line.
 * Failures are logged by error code, and two of them (registration failure and unsupported
 * feature) are also sent as local broadcasts through scanner.context so other components can
 * react.
 */
package com.brabevel;

import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.brabevel.core.nativecore.wrappers.Plog;

import java.util.List;

final class BleScanCallback extends ScanCallback {
    final BeaconScanner scanner;

    BleScanCallback(BeaconScanner beaconScanner) {
        this.scanner = beaconScanner;
    }

    @Override
    public void onBatchScanResults(final List<android.bluetooth.le.ScanResult> results) {
        Plog.v("got batch records");
        // Each batched result is forwarded on its own, so receivers get the same per-result
        // onLeScan calls as from onScanResult.
        for (final android.bluetooth.le.ScanResult scanResult : results) {
            scanner.advertise(callback -> callback.onLeScan(scanResult));
        }
        // A positive backgroundStartTime only adds a log line here; the results above are
        // delivered either way.
        if (scanner.backgroundStartTime > 0) {
            Plog.v("got a filtered batch scan result in the background.");
        }
    }

    @Override
    public void onScanResult(int callbackType, final android.bluetooth.le.ScanResult scanResult) {
        Plog.v("got scan result");
        scanner.advertise(callback -> callback.onLeScan(scanResult));
        if (scanner.backgroundStartTime > 0) {
            Plog.v("got a filtered scan result in the background.");
        }
    }

    @Override
    public void onScanFailed(int errorCode) {
        // Error codes are handled as follows: ALREADY_STARTED logs at info, INTERNAL_ERROR logs an
        // error, FEATURE_UNSUPPORTED broadcasts ON_START_SCAN_FAILED, and
        // APPLICATION_REGISTRATION_FAILED broadcasts ON_SCAN_FAILED. Any other code is only logged
        // as unknown.
        if (errorCode == SCAN_FAILED_ALREADY_STARTED) {
            Plog.i("A BLE scan with the same settings is already started by the app");
        } else if (errorCode != SCAN_FAILED_APPLICATION_REGISTRATION_FAILED) {
            if (errorCode != SCAN_FAILED_INTERNAL_ERROR) {
                if (errorCode != SCAN_FAILED_FEATURE_UNSUPPORTED) {
                    Plog.e("Scan failed with unknown error (errorCode=" + errorCode + ")");
                    return;
                }
                Intent intent = new Intent("ON_START_SCAN_FAILED");
                intent.putExtra("ERROR_CODE", errorCode);
                LocalBroadcastManager.getInstance(scanner.context).sendBroadcast(intent);
                Plog.e("Scan failed: power optimized scan feature is not supported");
                return;
            }
            Plog.e("Scan failed: internal error");
        } else {
            Intent intent = new Intent("ON_SCAN_FAILED");
            intent.putExtra("ERROR_CODE", errorCode);
            LocalBroadcastManager.getInstance(scanner.context).sendBroadcast(intent);
            Plog.e("Scan failed: app cannot be registered");
        }
    }
}
