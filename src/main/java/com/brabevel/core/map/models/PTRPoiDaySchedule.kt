package com.brabevel.core.map.models

/**
 * A POI's opening hours: for each day of the week (the key), its opening periods.
 */
data class PTRPoiDaySchedule(val mapOfTimeSlots: Map<Int, List<PTRPoiTimeSlot>>)
