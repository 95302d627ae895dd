/*
 * Shows a snapshot of what beacon detection needs as plain list lines: statusLines gathers them
 * and initDataset wraps them in a fresh adapter. onResume builds the list again, so a change made
 * in system settings appears when the user comes back.
 */
package com.pritelor.beacon.debug;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.widget.ArrayAdapter;

import androidx.core.content.ContextCompat;

import com.selbero.azimov.fragments.AzimovList_F;

import java.util.ArrayList;
import java.util.List;

/**
 * What beacon detection needs, and whether the device has it (/beacon_debug_status): Bluetooth
 * on, location on, and the scan and location permissions granted.
 */
public class BeaconStatusFragment extends AzimovList_F {

    @Override
    protected void initDataset() {
        setListAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, statusLines(requireContext())));
    }

    @Override
    public void onResume() {
        super.onResume();
        initDataset();
    }

    /**
     * Returns six lines in a fixed order: Bluetooth, Location, then one for each permission in the
     * array order.
     */
    static List<String> statusLines(Context context) {
        final List<String> lines = new ArrayList<>();
        final BluetoothManager bm = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        final BluetoothAdapter adapter = bm != null ? bm.getAdapter() : null;
        // none means the device reports no Bluetooth adapter at all, as opposed to one that is
        // switched off.
        lines.add("Bluetooth: " + (adapter == null ? "none" : adapter.isEnabled() ? "on" : "off"));
        final LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        lines.add("Location: " + (lm != null && lm.isLocationEnabled() ? "on" : "off"));
        for (String permission : new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION}) {
            final boolean granted = ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
            // Keeps the text after the last dot, so android.permission.BLUETOOTH_SCAN shows as
            // BLUETOOTH_SCAN followed by granted or denied.
            lines.add(permission.substring(permission.lastIndexOf('.') + 1) + ": " + (granted ? "granted" : "denied"));
        }
        return lines;
    }
}
