package com.pritelor.data.remote

import com.pritelor.domain.model.BadgeResponse
import com.pritelor.domain.model.BadgeSeedResponse

/**
 * The Connect service's badge (mbadge) calls for the signed-in attendee.
 */
interface BadgeRemoteDataSource {
    suspend fun getBadge(): BadgeResponse

    suspend fun getBadgeSeed(): BadgeSeedResponse
}
