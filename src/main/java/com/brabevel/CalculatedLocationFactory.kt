/*
 * Passes position fields straight to CalculatedLocation.createCalculatedLocation0 and returns the
 * shared-pointer handle it gives back, which may be null.
 */
package com.brabevel

import com.brabevel.core.positioning.model.CalculatedLocation
import com.brabevel.core.util.CppSharedPtr

object CalculatedLocationFactory {

        /**
         * JvmStatic exposes this as a static method to Java callers. Arguments go through in the
         * same order without checks, so value ranges and null handling are left to
         * createCalculatedLocation0.
         */
        @JvmStatic
        fun createCalculatedLocation(
                factory: CalculatedLocationFactory,
                latitude: Double,
                longitude: Double,
                source: CppSharedPtr?,
                level: CppSharedPtr?,
                pixel: CppSharedPtr?,
                sourcePositionTypeCode: Int,
                systemStatusCode: Int,
                headingValue: Double,
                latitudeAccuracy: Double,
                longitudeAccuracy: Double,
                backend: Int,
                timestamp: Long
        ): CppSharedPtr? {

                return CalculatedLocation.createCalculatedLocation0(
                        latitude,
                        longitude,
                        source,
                        level,
                        pixel,
                        sourcePositionTypeCode,
                        systemStatusCode,
                        headingValue,
                        latitudeAccuracy,
                        longitudeAccuracy,
                        backend,
                        timestamp
                )
        }
}
