/*
 * Shows nearby Bluetooth LE advertisers while the fragment is resumed: onResume starts a scan,
 * each result rewrites one entry in mSeen and refills the list adapter, and onPause stops the
 * scan. mSeen is never cleared, so devices heard before a pause stay listed after the next resume.
 */
package com.pritelor.beacon.debug;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.widget.ArrayAdapter;

import com.selbero.azimov.fragments.AzimovList_F;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The Bluetooth LE devices (beacons) the device hears while the screen shows (/beacon_debug):
 * address, name and last signal strength of each.
 */
public class BeaconDebugFragment extends AzimovList_F {

    /**
     * Keyed by device address, so repeated results update one line; LinkedHashMap keeps
     * first-heard order, so a device heard at -70 and then at -60 dBm keeps its row and shows -60
     * dBm.
     */
    private final Map<String, String> mSeen = new LinkedHashMap<>();
    private ArrayAdapter<String> mAdapter;
    private BluetoothLeScanner mScanner;

    private final ScanCallback mCallback = new ScanCallback() {
        @SuppressLint("MissingPermission")
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            final String address = result.getDevice().getAddress();
            // The scan record can be null, and then the name part of the line is left out.
            final String name = result.getScanRecord() != null ? result.getScanRecord().getDeviceName() : null;
            mSeen.put(address, address + (name != null ? "  " + name : "") + "  " + result.getRssi() + " dBm");
            // Results that arrive before initDataset has made the adapter are kept in mSeen and
            // appear with the first result after it.
            if (mAdapter != null) {
                mAdapter.clear();
                mAdapter.addAll(new ArrayList<>(mSeen.values()));
            }
        }
    };

    @Override
    protected void initDataset() {
        mAdapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, new ArrayList<>());
        setListAdapter(mAdapter);
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onResume() {
        super.onResume();
        final BluetoothManager bm = (BluetoothManager) requireContext().getSystemService(Context.BLUETOOTH_SERVICE);
        final BluetoothAdapter adapter = bm != null ? bm.getAdapter() : null;
        // Null when there is no Bluetooth service, no adapter, or Bluetooth is off; then no scan
        // starts.
        mScanner = adapter != null && adapter.isEnabled() ? adapter.getBluetoothLeScanner() : null;
        if (mScanner != null) {
            try {
                mScanner.startScan(mCallback);
            } catch (SecurityException e) {
                // Cleared so onPause does not try to stop a scan that never started.
                mScanner = null;
            }
        }
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onPause() {
        if (mScanner != null) {
            try {
                mScanner.stopScan(mCallback);
            } catch (SecurityException e) {
                // Permission withdrawn meanwhile: the scan is gone already.
            }
            // onResume looks the scanner up again, so a later onPause with no running scan does
            // nothing.
            mScanner = null;
        }
        super.onPause();
    }
}
