package com.brabevel.core.positioning.model

import com.brabevel.core.util.CppSharedPtr

/**
 * Indicate if class contains geographical location
 */
abstract class LocationAware internal constructor(@JvmField internal val cppSharedPtr: CppSharedPtr) {

    // ------------------------------------------------------------------------------------------
    // Lazy property
    // ------------------------------------------------------------------------------------------

    /**
     * containing geographical point location
     */
    val location: Location by lazy { LocationAware.fetchLocation(this) }

    // ------------------------------------------------------------------------------------------
    // Companion
    // ------------------------------------------------------------------------------------------

    private external fun getLocation0(cppSharedPtr: CppSharedPtr): Location

    companion object {

        /**
         * Fetch lazily geographical point location
         *
         * @param locationAware instance to fetch location from
         */
        private fun fetchLocation(locationAware: LocationAware): Location {
            // The location is built natively from the shared pointer held in the base class, and
            // then cached by the lazy property.
            return locationAware.getLocation0(cppSharedPtr = locationAware.cppSharedPtr)
        }

        init {
            // Loads the native library before getLocation0 can run; this class may be used before
            // Location, so it loads the library itself too.
            System.loadLibrary("multiplatform")
        }
    }
}
