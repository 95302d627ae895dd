/*
 * Kotlin side of the native geofence manager: adding and removing listeners runs in native code
 * through the external functions, on the pointer handed to CppBackedManager.
 */
package com.brabevel.core.management.internal

import com.brabevel.CppBackedManager
import com.brabevel.core.management.ConfigurationManager
import com.brabevel.core.management.GeofenceManager
import com.brabevel.core.util.CppSharedPtr

/**
 * Geofence events of the native core, passed to the listeners.
 */
internal class GeofenceManagerImpl(
    cppGeofenceManager: CppSharedPtr,
    private val configurationManager: ConfigurationManager
) : CppBackedManager<GeofenceManager.Listener>(cppGeofenceManager), GeofenceManager {

    override external fun a(nativeRef: CppSharedPtr, listener: GeofenceManager.Listener): CppSharedPtr

    override external fun removeListener0(sdkRef: CppSharedPtr, listenerRef: CppSharedPtr)

    companion object {
        init {
            // The library is loaded when the class initializes, so the external functions resolve
            // before any call reaches them.
            System.loadLibrary("multiplatform")
        }
    }
}
