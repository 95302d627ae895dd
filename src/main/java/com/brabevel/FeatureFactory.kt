/*
 * Wraps the native feature constructors on Feature behind static helpers. The first two helpers
 * pass their arguments straight to Feature's factory calls. The marker helper builds a new Feature
 * around a native pointer made from a fresh UUID string, the category "marker", the geometry and
 * location pointers, eid and the info map.
 */
package com.brabevel

import com.brabevel.core.geojson.Feature
import com.brabevel.core.util.CppSharedPtr
import java.util.UUID

internal class FeatureFactory {

    companion object {

        fun createFeature(
            featureJson: String?,
            category: String?,
            params: CppSharedPtr?,
            propertiesParams: CppSharedPtr?,
            propertiesRawData: String?,
            identifier: Map<*, *>?
        ): CppSharedPtr? {
            return Feature.createFeature0(
                featureJson,
                category,
                params,
                propertiesParams,
                propertiesRawData,
                identifier
            )
        }

        fun createFeatureFromJson(featureJson: String?): Feature? {
            return Feature.createFeatureFromJson0(featureJson)
        }

        @JvmStatic
        fun createMarker(
            geometryPtr: CppSharedPtr,
            locationPtr: CppSharedPtr,
            eid: String,
            marketInfos: Map<*, *>?
        ): Feature {
            // A new random UUID is made on each call, so two markers built from the same inputs
            // still get distinct values.
            val id = UUID.randomUUID().toString()
            return Feature(
                    Feature.createFeature0(
                    id,
                    "marker",
                    geometryPtr,
                    locationPtr,
                    eid,
                    marketInfos
                )
            )
        }
    }
}
