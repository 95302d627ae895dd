package com.pritelor.domain

import com.pritelor.domain.model.BadgeSeedResponse
import com.pritelor.model.BadgeSeed

/**
 * The badge's TOTP seed; an empty seed when none could be had.
 */
open class GetBadgeSeedUseCase(private val badgeRepository: BadgeRepository) {
    suspend fun getBadgeSeed(serial: String, shouldSync: Boolean = true): BadgeSeed =
        when (val response = badgeRepository.getBadgeSeed(serial, shouldSync)) {
            is BadgeSeedResponse.Data -> BadgeSeed(serial, response.badgeSeedDTO.seed, response.badgeSeedDTO.otpRefresh)
            else -> BadgeSeed(serial, "", 0)
        }
}
