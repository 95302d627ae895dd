/*
 * Produces a stream of Badge values whose otp is regenerated periodically. generateOtp loads the
 * badge and its seed for a serial. When the seed and both intervals are usable, it returns a cold
 * flow that calls the supplied generator with the seed and otpRefresh, emits a Badge, then waits
 * tsRefresh seconds.
 */
package com.pritelor.domain

import com.pritelor.model.Badge
import com.pritelor.model.BadgeSeed
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flow

open class GenerateOneTimePasswordUseCase(
    private val getBadgeUseCase: GetBadgeUseCase,
    private val getBadgeSeedUseCase: GetBadgeSeedUseCase
) {
    suspend fun generateOtp(serial: String, totpGenerator: (String, Int) -> String): Flow<Badge> {
        val badge = getBadgeUseCase.getBadge(serial)
        val badgeSeed: BadgeSeed = getBadgeSeedUseCase.getBadgeSeed(serial)

        val secretKey = badgeSeed.seed
        val timeStep = badgeSeed.otpRefresh.toLong()
        val validityPeriod = badge.tsRefresh.toLong()

        // A blank seed or a non-positive interval gives an empty flow that completes without
        // emitting.
        if (secretKey.isNotBlank() && timeStep > 0 && validityPeriod > 0) {
            return flow {
                while (true) {
                    val otp = totpGenerator(secretKey, timeStep.toInt())
                    val updatedBadge = Badge(serial = badgeSeed.serial, jwt = badge.jwt, otp = otp)

                    emit(updatedBadge)
                    // tsRefresh is in seconds, so 30 waits 30000 ms. The loop never exits by
                    // itself, so the flow ends only when its collector is cancelled.
                    delay(validityPeriod * 1000)
                }
            }
        }
        return emptyFlow()
    }

}
