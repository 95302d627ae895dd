package com.brabevel.core.map.models

/**
 * One opening period of a day.
 */
data class PTRPoiTimeSlot(val startTime: PTRPoiScheduleTime, val endTime: PTRPoiScheduleTime)
