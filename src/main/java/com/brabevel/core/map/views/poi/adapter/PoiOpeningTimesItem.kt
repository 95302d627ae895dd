package com.brabevel.core.map.views.poi.adapter

/**
 * One row of a POI's opening times: the day's name and that day's hours (or the closed label).
 */
data class PoiOpeningTimesItem(
    val day: String,
    val openingTimesInformation: String
)
