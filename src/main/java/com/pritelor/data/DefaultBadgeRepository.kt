/*
 * Serves badge data and badge seeds from local storage. It asks the remote source only when a sync
 * is requested or, for badge data, when nothing is stored or the stored badge is near expiry. Both
 * methods run on the injected dispatcher and stamp the caller's serial onto remote results before
 * saving them. They then answer from local storage, and any exception becomes an Error response
 * instead of being thrown.
 */
package com.pritelor.data

import com.pritelor.data.local.BadgeLocalDataSource
import com.pritelor.data.model.BadgeSeedDTO
import com.pritelor.data.remote.BadgeRemoteDataSource
import com.pritelor.domain.BadgeRepository
import com.pritelor.domain.model.BadgeResponse
import com.pritelor.domain.model.BadgeSeedResponse
import java.time.ZonedDateTime
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class DefaultBadgeRepository constructor(
    private val badgeLocalDataSource: BadgeLocalDataSource,
    private val badgeRemoteDataSource: BadgeRemoteDataSource,
    private val coroutineDispatcher: CoroutineDispatcher = Dispatchers.IO
) : BadgeRepository {

    /**
     * The clock is a parameter, so the expiry check uses whatever time the caller supplies. For
     * example, with expiry at 12:00 and a supplied time of 11:40, the badge counts as about to
     * expire and a remote fetch follows even when shouldSync is false.
     */
    override suspend fun getBadgeData(serial: String, shouldSync: Boolean, getCurrentTime: () -> ZonedDateTime) =
        withContext(coroutineDispatcher) {
            try {
                val localResponse = badgeLocalDataSource.getBadgeData(serial)
                val isAboutToExpire = localResponse is BadgeResponse.Data &&
                        isBadgeAboutToExpire(
                            expiryAt = localResponse.badgeDTO.expiryAt,
                            getCurrentTime = getCurrentTime
                        )

                // The network is skipped only when no sync is requested, the badge is not near
                // expiry and local storage returned something other than Empty; a local Error is
                // also returned here.
                if (!shouldSync && !isAboutToExpire && localResponse !is BadgeResponse.Empty) {
                    return@withContext localResponse
                }

                // A remote Empty or Error falls back to the local response, which may itself be
                // Empty or Error.
                when (val remoteResponse = badgeRemoteDataSource.getBadge()) {
                    is BadgeResponse.Empty -> return@withContext localResponse
                    is BadgeResponse.Data -> {
                        // The serial is overwritten with the requested one, so the following
                        // getBadgeData(serial) read finds the saved badge.
                        val badgeWithSerial = remoteResponse.badgeDTO.copy(serial = serial)
                        badgeLocalDataSource.saveBadge(badgeWithSerial)
                        return@withContext badgeLocalDataSource.getBadgeData(serial)
                    }
                    is BadgeResponse.Error -> return@withContext localResponse

                }

            } catch (e: Exception) {
                BadgeResponse.Error("An unexpected error occurred", error = e)
            }
        }

    override suspend fun getBadgeSeed(serial: String, shouldSync: Boolean) =
        withContext(coroutineDispatcher) {
            try {
                // Without sync, the remote source is never contacted, even if nothing is stored. A
                // non-Data remote response is ignored, and whatever seed is already stored is
                // returned.
                if (shouldSync) {
                    val response = badgeRemoteDataSource.getBadgeSeed()
                    if (response is BadgeSeedResponse.Data) {
                        val badgeSeedDto = BadgeSeedDTO(
                            serial = serial,
                            seed = response.badgeSeedDTO.seed,
                            otpRefresh = response.badgeSeedDTO.otpRefresh
                        )
                        badgeLocalDataSource.saveSeed(badgeSeedDto)
                    }
                }
                return@withContext badgeLocalDataSource.getBadgeSeed(serial)

            } catch (e: Exception) {
                BadgeSeedResponse.Error("An unexpected error occurred", error = e)
            }
        }

    // Returns whether badge will expire within 30 minutes or less
    private fun isBadgeAboutToExpire(expiryAt: ZonedDateTime?, getCurrentTime: () -> ZonedDateTime): Boolean =
        getCurrentTime() >= expiryAt?.minusMinutes(30)

}
