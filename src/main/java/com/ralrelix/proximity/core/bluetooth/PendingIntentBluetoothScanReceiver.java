/*
 * Receives Bluetooth LE scan results delivered as broadcasts through a PendingIntent and hands
 * them to the shared scanner. getReceiverIntent builds that PendingIntent with a fixed request
 * code, and onReceive initializes the SDK before forwarding either a failure or the result list to
 * BluetoothScannerProvider's scanner.
 */
package com.ralrelix.proximity.core.bluetooth;

import android.app.PendingIntent;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.os.BuildCompat;

import com.ralrelix.sdk.bluetooth.BluetoothScannerProvider;
import com.ralrelix.sdk.lifecycle.AppInitializer;
import com.ralrelix.sdk.logging.SdkLogger;

import java.util.ArrayList;

public class PendingIntentBluetoothScanReceiver extends BroadcastReceiver {

	public static final SdkLogger LOG = new SdkLogger(PendingIntentBluetoothScanReceiver.class.getName());

	private static final int REQUEST_CODE_BLE_SCAN = -237452102;

	public static PendingIntent getReceiverIntent(Context context) {
		Intent intent = new Intent(context, PendingIntentBluetoothScanReceiver.class);
		PendingIntent pendingIntent;
		// From Android 12 a PendingIntent must declare its mutability, and FLAG_MUTABLE lets the
		// system add the scan extras; FLAG_UPDATE_CURRENT keeps one PendingIntent per request code
		// and replaces its extras.
		if (BuildCompat.isAtLeastS()) {
			pendingIntent = PendingIntent.getBroadcast(context, REQUEST_CODE_BLE_SCAN, intent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
		}
		else {
			pendingIntent = PendingIntent.getBroadcast(context, REQUEST_CODE_BLE_SCAN, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		}
		return pendingIntent;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		// A broadcast can start the app process on its own, so initialization runs before the
		// scanner singleton is used.
		AppInitializer.initialize(context.getApplicationContext());
		// A missing error extra reads as 0, which is treated as success and falls through to the
		// result list.
		final int intError = intent.getIntExtra("android.bluetooth.le.extra.ERROR_CODE", 0);
		if (intError != 0) {

			LOG.w("Error received during scan. ScanManager " + intError);

			BluetoothScannerProvider.getInstance().scanner.onScanFailed();
			return;
		}

		final ArrayList<ScanResult> intListScanResult = intent.getParcelableArrayListExtra("android.bluetooth.le.extra.LIST_SCAN_RESULT");
		BluetoothScannerProvider.getInstance().scanner.onScanResults(intListScanResult);
	}

}
