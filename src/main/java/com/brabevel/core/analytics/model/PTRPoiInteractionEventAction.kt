package com.brabevel.core.analytics.model

/**
 * What was done with a POI; type is the code the core records.
 */
enum class PTRPoiInteractionEventAction(val type: Int) {
    Selected(0)
}
