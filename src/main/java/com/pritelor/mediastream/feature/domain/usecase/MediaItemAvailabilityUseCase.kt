/*
 * Classifies an event as future, available or past by comparing the current time with its start
 * and end, each shifted by configured minute offsets.
 */
package com.pritelor.mediastream.feature.domain.usecase

import com.pritelor.mediastream.feature.config.MediaStreamConfig
import com.selbero.azimov.model.Event
import java.time.Duration
import java.time.ZoneId
import java.time.ZonedDateTime

open class MediaItemAvailabilityUseCase(
    private val config: MediaStreamConfig
) {
    operator fun invoke(event: Event): MediaItemAvailability {
        // A missing start time yields NONE before any offset is applied.
        val startTime = event.timeStart()?.toInstant()?.atZone(ZoneId.of("UTC")) ?: return MediaItemAvailability.NONE
        val endTime = event.timeStop().toInstant().atZone(ZoneId.of("UTC"))
        val now = ZonedDateTime.now()
        return this(now, startTime, endTime)

    }

    operator fun invoke(
        current: ZonedDateTime,
        startTime: ZonedDateTime,
        endTime: ZonedDateTime,
    ): MediaItemAvailability {
        // The availability window is shifted by the configured offsets
        val availableAt = startTime.plus(Duration.ofMinutes(config.startingOffsetMinutes()))
        val availableUntil = endTime.plus(Duration.ofMinutes(config.endingOffsetMinutes()))
        return when {
            // A shifted start after the shifted end is NONE.
            availableAt > availableUntil -> MediaItemAvailability.NONE
            // Both bounds are inclusive: start 10:00 with offset -15 gives 09:45, and end 11:00
            // with offset 30 gives 11:30, so 09:45 and 11:30 both count as AVAILABLE.
            current >= availableAt && current <= availableUntil -> MediaItemAvailability.AVAILABLE
            current < availableAt -> MediaItemAvailability.FUTURE
            current > availableUntil -> MediaItemAvailability.PAST
            else -> MediaItemAvailability.NONE
        }
    }
}
