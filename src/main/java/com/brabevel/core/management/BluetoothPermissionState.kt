/*
 * Two values; PermissionStateListener receives one when Bluetooth permission is granted.
 */
package com.brabevel.core.management

enum class BluetoothPermissionState {
    Granted,
    Indeterminate
}
