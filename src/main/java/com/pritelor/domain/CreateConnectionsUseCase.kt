/*
 * Turns a scanned QR string into a ConnectionViewResponse. createConnection uses regexes to pull
 * t, badge_data, otp and serial from the text and rejects codes whose timestamp falls outside the
 * configured window. On the dispatcher it then either saves the connection locally when offline or
 * creates it remotely, tracking an analytics event when the remote call returns Data. Remote
 * results are mapped to view responses, and statuses 409 and 423 get their own cases.
 */
package com.pritelor.domain

import com.pritelor.analytics2.domain.AnalyticsTrackUseCase
import com.pritelor.config.ConnectConfig
import com.pritelor.core.model.Product
import com.pritelor.core.user.UserManager
import com.pritelor.data.model.ConnectionDTO
import com.pritelor.domain.model.ConnectionResponse
import com.pritelor.feature.scanner.analytics.ContactRequestActionTrackEvent
import com.pritelor.model.ConnectionViewResponse
import java.time.Instant
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The userManager default is fetched from Product's app component when each instance is
 * constructed, and the dispatcher defaults to Dispatchers.IO.
 */
open class CreateConnectionsUseCase(
    private val connectionsRepository: ConnectionsRepository,
    private val analyticsTrackUseCase: AnalyticsTrackUseCase,
    private val config: ConnectConfig,
    private val dispatcher: CoroutineDispatcher = Dispatchers.IO,
    private val userManager: UserManager = Product.getInstance().getAppComponent(
        UserManager::class.java
    )
) {
    suspend fun createConnection(qrInput: String, isInternetConnected: Boolean): ConnectionViewResponse {
        val extractedData = extractBadgeDataOtpAndSerial(qrInput)
        // A QR without a "t" value skips the time check; only a non-empty "t" that is not a valid
        // Int or lies outside the validity window is rejected as InvalidCode.
        if (extractedData["t"]?.isNotEmpty() == true && extractedData["t"]!!.toIntOrNull()?.let { isQrValid(it) } != true) {
            return ConnectionViewResponse.InvalidCode
        }
        // extractBadgeDataOtpAndSerial always puts all four keys in the map, so a missing
        // parameter arrives here as an empty string, not null.
        val serial = extractedData["serial"] ?: ""
        val badgeData = extractedData["badge_data"] ?: ""
        val otp = extractedData["otp"] ?: ""
        return withContext(dispatcher) {
            if (serial.isNotEmpty()) {
                // Offline, the single connection goes to saveConnections. A true result returns
                // the same empty Data that a successful online create maps to.
                if (!isInternetConnected) {
                    val result = connectionsRepository.saveConnections(
                        listOf(
                            ConnectionDTO(
                                serial = serial,
                                jwt = badgeData,
                                otp = otp
                            )
                        )
                    )
                    if (result) {
                        ConnectionViewResponse.Data(emptyList(), emptyMap())
                    } else {
                        ConnectionViewResponse.Error("There was an issue saving the connections")
                    }
                } else {
                    val response = connectionsRepository.createConnections(
                        listOf(
                            ConnectionDTO(
                                serial = serial,
                                jwt = badgeData,
                                otp = otp
                            )
                        )
                    )
                    if (response is ConnectionResponse.Data) {
                        // The current user's id goes through toString on a nullable value, so with
                        // no current user badgeId becomes the text "null".
                        analyticsTrackUseCase.track(
                            ContactRequestActionTrackEvent(
                                badgeId = userManager.getCurrentUser()?.id.toString(),
                                connectedBadgeId = serial
                            )
                        )
                    }
                    response.toConnectionViewResponse(serial)
                }
            } else {
                // A QR with no serial never reaches either repository call and reports empty Data,
                // not an error.
                ConnectionViewResponse.Data(emptyList(), emptyMap())
            }
        }
    }

    private fun extractBadgeDataOtpAndSerial(input: String): Map<String, String> {
        // find takes the first match of each pattern, and group 1 is the raw value up to the next
        // '&' with no URL decoding. For example, "serial=AB12&otp=99" yields serial "AB12", otp
        // "99", and empty t and badge_data.
        val extractData = { regex: Regex -> regex.find(input)?.groupValues?.get(1) ?: "" }

        val tRegex = Regex("t=([^&]+)")
        val otRegex = Regex("badge_data=([^&]+)")
        val otpRegex = Regex("otp=([^&]+)")
        val serialRegex = Regex("serial=([^&]+)")

        return mapOf(
            "t" to extractData(tRegex),
            "badge_data" to extractData(otRegex),
            "otp" to extractData(otpRegex),
            "serial" to extractData(serialRegex)
        )
    }

    private fun isQrValid(unixTimestamp: Int): Boolean {
        val qrValidityWindow = config.qrValidityWindow().toLong()
        val currentTimestamp = Instant.now().epochSecond
        // Both bounds are inclusive and in epoch seconds. With a window of 30 and a current time
        // of 1000, stamps from 970 to 1030 pass, so a code is accepted slightly early as well as
        // late.
        return (currentTimestamp - qrValidityWindow) <= unixTimestamp &&
                unixTimestamp <= (currentTimestamp + qrValidityWindow)
    }

    private fun ConnectionResponse.toConnectionViewResponse(serial: String): ConnectionViewResponse {
        return when (this) {
            is ConnectionResponse.Data -> {
                ConnectionViewResponse.Data(emptyList(), emptyMap())
            }
            is ConnectionResponse.NotModified -> {
                ConnectionViewResponse.Empty
            }
            is ConnectionResponse.Error -> {
                // 409 is reported as AlreadyApproved carrying the scanned serial and 423 as
                // PendingApproval. Every other status passes the error's title, code, status,
                // detail and error through.
                when (status) {
                    409 -> ConnectionViewResponse.AlreadyApproved(serial)
                    423 -> ConnectionViewResponse.PendingApproval
                    else -> {
                        ConnectionViewResponse.Error(
                            title,
                            code,
                            status,
                            detail,
                            error
                        )
                    }
                }
            }
        }
    }
}
