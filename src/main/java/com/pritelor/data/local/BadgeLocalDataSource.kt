/*
 * Keeps the magic badge and its seed per attendee serial; each read returns a response that may be
 * empty, and each write takes a DTO that carries its own serial.
 */
package com.pritelor.data.local

import com.pritelor.data.model.BadgeDTO
import com.pritelor.data.model.BadgeSeedDTO
import com.pritelor.domain.model.BadgeResponse
import com.pritelor.domain.model.BadgeSeedResponse

/**
 * The stored magic badge and its seed.
 */
interface BadgeLocalDataSource {
    suspend fun getBadgeData(serial: String): BadgeResponse

    suspend fun saveBadge(badgeDTO: BadgeDTO)

    suspend fun getBadgeSeed(serial: String): BadgeSeedResponse

    suspend fun saveSeed(badgeSeedDTO: BadgeSeedDTO)
}
