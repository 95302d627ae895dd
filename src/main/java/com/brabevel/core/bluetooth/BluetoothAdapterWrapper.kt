package com.brabevel.core.bluetooth

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.bluetooth.le.BluetoothLeScanner
import android.content.Context

/**
 * The device's Bluetooth adapter, looked up when asked (it may appear or go away).
 */
class BluetoothAdapterWrapper(private val context: Context) {
    val adapter: BluetoothAdapter?
        get() = (context.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager)?.adapter

    val isEnabled: Boolean
        get() = adapter?.isEnabled == true

    val bluetoothLeScanner: BluetoothLeScanner?
        get() = adapter?.bluetoothLeScanner
}
