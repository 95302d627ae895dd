/*
 * Gathers the string names shared by the map code: property keys read from map features, and ids
 * for sources, layers and images. Many SDK-owned ids are built at compile time by appending
 * PTR_SUFFIX, and isPTRLayer recognises a layer by that ending. The typeCode values are compared
 * exactly against feature properties, while some keys are also searched as substrings of filter
 * text.
 */
package com.brabevel.core.map.models

internal class MapConstants {
    companion object {
        const val nameKey = "name"
        const val messageKey = "message"
        /**
         * A custom layer's filter compares this property with the layer's own id, so each custom
         * layer shows only features tagged for it.
         */
        const val customLayerKey = "customLayerId"
        const val circleRadiusKey = "circleRadiusKey"
        const val shouldAllowOverlap = "shouldAllowOverlap"

        // Mapbox feature keys
        const val levelKey = "lvl"
        /**
         * Property holding the category string that the Feature checks compare exactly.
         */
        const val typeCodeKey = "typeCode"
        const val featureIdKey = "fid"
        /**
         * Both this key and levelKey are read as feature properties in level filters. They are
         * also searched as plain substrings of a layer's filter text to decide whether the layer
         * is treated as building- or level-filtered.
         */
        const val buildingIdKey = "bid"
        const val siteIdKey = "sid"
        const val featureEidKey = "eid"

        // SDK suffix
        const val PTR_SUFFIX = "_ptr"

        // Annotations
        const val SOURCE_ANNOTATIONS_PTR = "source_annotations$PTR_SUFFIX"
        /**
         * Ids built from PTR_SUFFIX end in _ptr, so isPTRLayer returns true for them.
         */
        const val SYMBOL_ANNOTATIONS_PTR = "symbol_annotations$PTR_SUFFIX"
        const val MARK_CAR_POI_KEY = "mark_my_car_poi"
        const val LAYER_QUICK_ACCESS_PTR = "symbol_quick-access$PTR_SUFFIX"
        const val LAYER_QUICK_ACCESS_SELECTED_PTR = "symbol_quick-access-selected$PTR_SUFFIX"
        /**
         * Has no suffix; isMarkMyCarLayer compares layer ids with
         * PTRMapLayer.getInternalIdentifier of this name, not with the name itself.
         */
        const val LAYER_MARK_MY_CAR = "mark_my_car"
        const val MARK_CAR_TITLE_KEY = "mark_my_car_title"

        // Annotations Layers identifiers
        internal const val SITE_OUTLINE = "site-outline"
        /**
         * These are typeCode values, not layer ids; isSiteOutline and isBuildingOutline compare
         * against them.
         */
        internal const val BUILDING_OUTLINE = "building-outline"
        const val LAYER_FILL_BUILDING_OUTLINE = "fill_building-outline$PTR_SUFFIX"
        const val SOURCE_QUICK_ACCESS_PTR = "source_quick-access$PTR_SUFFIX"

        // Custom
        const val ANNOTATION_IMAGE_SUFFIX = "-image"
        const val SOURCE_CUSTOM_ANNOTATIONS_IDENTIFIER = "source_custom_annotations${PTR_SUFFIX}"
        const val SOURCE_CUSTOM_FEATURES_IDENTIFIER = "source_custom_features${PTR_SUFFIX}"

        // Path
        const val SOURCE_PATH_IDENTIFIER = "source_path${PTR_SUFFIX}"
        const val LAYER_PATH_IDENTIFIER = "path_default${PTR_SUFFIX}"

        // Transitions
        const val SOURCE_TRANSITIONS_IDENTIFIER = "source_transitions${PTR_SUFFIX}"
        const val SYMBOL_TRANSITIONS_PTR = "symbol_transitions${PTR_SUFFIX}"

        // Common Layers
        const val MAPBOX_LAYER_BUILDINGS = "buildings"
        const val MAPBOX_LAYER_META_BUILDINGS = "meta-buildings"
        const val MAPBOX_LAYER_BUILDINGS_3D = "buildings-3D"

        // Selection
        const val SOURCE_SELECTED_IDENTIFIER = "source_selected${PTR_SUFFIX}"
        const val SYMBOL_SELECTED_PTR = "symbol_selected${PTR_SUFFIX}"

        /**
         * Matched exactly against a feature's typeCode by isQuickAccess and isCar.
         */
        const val QUICK_ACCESS_TYPE_CODE = "quick-access"
        const val MARK_CAR_TYPE_CODE = "mark-my-car"
        const val LEVEL_ACCESS_TYPE_PARK_PREFIX = "parking"

        const val SOURCE_IDENTIFIER = "source$PTR_SUFFIX"

        /**
         * Any layer whose id starts with this prefix gets the level and building conditions in
         * updateLevel.
         */
        const val MAPBOX_LOCATION_LAYER_PREFIX = "mapbox-location"

        const val MAPBOX_LOCATION_BEARING_ICON_IMAGE_NAME = "mapbox-location-bearing-icon"
    }
}
