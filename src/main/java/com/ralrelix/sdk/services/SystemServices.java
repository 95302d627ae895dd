/*
 * Hands out Android system service managers from the stored context, with the location and
 * Bluetooth managers gated behind permission checks. The gated getters return null rather than
 * throwing when a permission is missing or a SecurityException occurs, so callers must handle
 * null. The Bluetooth adapter is obtained through the Bluetooth manager getter, so it inherits the
 * same permission gate.
 */
package com.ralrelix.sdk.services;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.PowerManager;

import com.ralrelix.sdk.device.LocationPermissionChecker;
import com.ralrelix.sdk.logging.ComponentLogger;
import com.ralrelix.sdk.logging.SdkLogger;

/**
 * Acess to various system services
 * 
 */
public final class SystemServices {

    /**
     * Both loggers are named after LocationPermissionChecker, so their output carries that class
     * name rather than this one.
     */
    public static final SdkLogger logger = new SdkLogger(LocationPermissionChecker.class.getName());
    public static final ComponentLogger taglogger = new ComponentLogger(LocationPermissionChecker.class.getName());

    public final Context context;
    public final LocationPermissionChecker permissions;

    public SystemServices(final Context context, final LocationPermissionChecker permissions) {
        this.context = context;
        this.permissions = permissions;
    }

    public AlarmManager getAlarmManager() {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    /**
     * Returns null when hasLocationPermission is false or throws SecurityException.
     */
    public LocationManager getLocationManager() {
        try {
            if (permissions.hasLocationPermission()) {
                return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            }
        } catch (SecurityException exc) {
            // location access denied
        }

        return null;
    }

    public NotificationManager getNotificationManager() {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public PowerManager getPowerManager() {
        return (PowerManager) context.getSystemService(Context.POWER_SERVICE);
    }

    public WifiManager getWifiManager() {
        // Looked up through the application context rather than the stored context directly.
        return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /* Requires fine location and Bluetooth scan permissions */
    public BluetoothManager getBluetoothManager() {
        // Fine location and Bluetooth scan must both be granted; if either is missing, no lookup
        // happens and null is returned.
        if (permissions.isGranted("android.permission.ACCESS_FINE_LOCATION")
                && permissions.isGranted("android.permission.BLUETOOTH_SCAN")) {
            try {
                return (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            } catch (SecurityException exc) {
                return null;
            }
        }

        return null;
    }

    public BluetoothAdapter getBluetoothAdapter() {
        try {
            final BluetoothManager bluetoothManager = getBluetoothManager();
            return (bluetoothManager == null ? null : bluetoothManager.getAdapter());
        } catch (Exception e) {
            taglogger.logger.warn("Failure while initializing BluetoothManager / BluetoothAdapter.", new Object[]{e});

            return null;
        }
    }
}
