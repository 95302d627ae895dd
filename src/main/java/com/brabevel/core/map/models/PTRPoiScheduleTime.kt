package com.brabevel.core.map.models

import com.brabevel.core.positioning.model.PositioningTypes

/**
 * A time of day in a POI's opening hours, with the UTC offset (minutes) it is given in;
 * offsetMinutes is INVALID_INTEGER when the time is local.
 */
data class PTRPoiScheduleTime(
    val hours: Int,
    val minutes: Int,
    val offsetMinutes: Int = PositioningTypes.INVALID_INTEGER
)
