package com.pritelor.pointr.domain

import com.pritelor.pointr.domain.model.PointrScheduleSessionItem
import java.time.ZoneId
import java.time.ZonedDateTime

class UpNextSessionUseCase(
    private val timeZoneId: ZoneId
) {
    /**
     * Get the up-next session from the [sessions] list provided
     * @param sessions Session list to look into
     * @param nowDate Current user time; the current time is used when null. It is converted to [timeZoneId].
     */
    fun getUpNextSession(
        sessions: Collection<PointrScheduleSessionItem>,
        nowDate: ZonedDateTime? = null
    ): PointrScheduleSessionItem? {
        // Converted to the configured zone so comparisons use one zone; the instant itself is
        // unchanged.
        val currentTime = (nowDate ?: ZonedDateTime.now()).withZoneSameInstant(timeZoneId)
        // Returns the earliest-starting session not yet ended, so a running session wins over
        // later ones; null when all have ended or the list is empty.
        return sessions
            .sortedBy { it.timeStart }
            .firstOrNull { it.timeStop > currentTime }
    }
}
