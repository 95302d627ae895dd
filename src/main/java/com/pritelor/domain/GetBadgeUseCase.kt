package com.pritelor.domain

import com.pritelor.domain.model.BadgeResponse
import com.pritelor.model.Badge

/**
 * The attendee's badge, synced when the stored one is missing or about to expire.
 */
open class GetBadgeUseCase(private val badgeRepository: BadgeRepository) {
    suspend fun getBadge(serial: String, shouldSync: Boolean = false): Badge =
        when (val response = badgeRepository.getBadgeData(serial, shouldSync)) {
            is BadgeResponse.Data -> Badge(
                serial = serial,
                jwt = response.badgeDTO.jwt,
                tsRefresh = response.badgeDTO.tsRefresh
            )
            else -> Badge(serial = serial, jwt = "")
        }
}
