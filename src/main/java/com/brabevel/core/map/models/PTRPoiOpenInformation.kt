package com.brabevel.core.map.models

/**
 * Whether a POI is open now, and the text telling when it opens or closes.
 */
data class PTRPoiOpenInformation(val informationText: String, val openState: PTRPoiOpenState)
