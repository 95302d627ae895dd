package com.pritelor.domain

import com.pritelor.domain.model.BadgeResponse
import com.pritelor.domain.model.BadgeSeedResponse
import java.time.ZonedDateTime

/**
 * The attendee's magic badge and its TOTP seed, kept locally and fetched from the Connect service.
 */
interface BadgeRepository {
    suspend fun getBadgeData(
        serial: String,
        shouldSync: Boolean = false,
        getCurrentTime: () -> ZonedDateTime = { ZonedDateTime.now() }
    ): BadgeResponse

    suspend fun getBadgeSeed(serial: String, shouldSync: Boolean = false): BadgeSeedResponse
}
