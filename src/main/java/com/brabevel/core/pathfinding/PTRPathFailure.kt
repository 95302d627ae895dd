/*
 * Lists the reasons a path can fail, each with a display text; ptrError maps each case to the
 * PTRError of the same name, and instance turns a text back into a case.
 */
package com.brabevel.core.pathfinding

import com.brabevel.core.map.models.PTRError

enum class PTRPathFailure(val type: String) {
    NoLocation("No GPS or BLE off"),
    NoLocationPermission("Location permission off"),
    NoLocationServices("Location services off"),
    NoBluetoothPermission("BLE permission off"),
    NoBluetooth("No GPS or BLE off"),
    NoPath("No path available");

    val ptrError: PTRError
        get() = when (this) {
            NoLocation -> PTRError.NoLocation
            NoLocationPermission -> PTRError.NoLocationPermission
            NoLocationServices -> PTRError.NoLocationServices
            NoBluetoothPermission -> PTRError.NoBluetoothPermission
            NoBluetooth -> PTRError.NoBluetooth
            NoPath -> PTRError.NoPath
        }

    companion object {
        /**
         * Returns the first case in declaration order whose text matches exactly, so the text
         * shared by NoLocation and NoBluetooth always gives NoLocation; text that matches no case
         * gives null.
         */
        fun instance(type: String): PTRPathFailure? = values().find { it.type == type }
    }
}
