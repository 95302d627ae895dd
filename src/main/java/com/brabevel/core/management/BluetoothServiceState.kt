/*
 * Three Bluetooth service states, On, Off or Corrupted, with no data attached.
 */
package com.brabevel.core.management

enum class BluetoothServiceState {
    On,
    Off,
    Corrupted
}
