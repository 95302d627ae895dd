/*
 * Fetches the current user's meetings from the proxy backend and returns them as library Meeting
 * objects. getMeetings checks the config flag, refreshes the provider, reads the config info,
 * checks authentication, calls the API with the version, event code and SSO credentials, and maps
 * the body through the transformer. A disabled endpoint, a configuration error or an
 * unauthenticated user gives an empty list, while a failed or empty response throws.
 */
package com.pritelor.proxy.meeting

import com.pritelor.library.feature.meetings.api.Meeting
import com.pritelor.library.feature.meetings.api.MeetingService
import com.pritelor.proxy.config.ProxyConfig
import com.pritelor.proxy.retrofit.ProxyApiServiceProvider
import com.pritelor.proxy.retrofit.ProxyConfigurationException
import com.selbero.azimov.util.Log

open class ProxyMeetingService(
    protected val proxyConfig: ProxyConfig = ProxyConfig(),
    protected val transformer: ProxyMeetingTransformer = ProxyMeetingTransformer(proxyConfig),
    protected val proxyApiServiceProvider: ProxyApiServiceProvider = ProxyApiServiceProvider()
) : MeetingService {

  companion object {
    const val TAG = "ProxyMeetingService"
  }

  @Suppress("ReturnCount")
  override suspend fun getMeetings(): List<Meeting> {
    if (!proxyConfig.useMeetingsEndpoint()) {
      return emptyList()
    }

    // The refresh runs before the config and authentication checks, so those checks read the state
    // as it is after any refresh.
    proxyApiServiceProvider.refreshIfNeededSuspended()

    val configInfo = try {
      proxyApiServiceProvider.getConfigInfo()
    } catch (e: ProxyConfigurationException) {
      Log.d(TAG, e.message)
      return emptyList()
    }

    // Not authenticated, nothing to fetch
    if (!proxyApiServiceProvider.isAuthenticated()) {
      return emptyList()
    }

    val api = proxyApiServiceProvider.createService()

    val response = api.getMeetings(
        apiVersion = configInfo.version,
        eventCode = configInfo.eventCode,
        ssoUserId = configInfo.ssoId,
        ssoToken = configInfo.ssoToken
    )

    if (response.isSuccessful) {
      return response.body()
        ?.data
        ?.meetings
        ?.mapNotNull { transformer.transformMeeting(it) }
        ?: throw Exception("No data in registration response body")
    } else {
      // When neither the body nor the parser yields an error, errorResponse is null and the
      // message reads "null: null".
      val errorResponse = response.body() ?: proxyApiServiceProvider.errorResponseParser
        .parseMeetingsErrorResponse(response)

      throw Exception(
          "Meetings request failed: " +
              "${errorResponse?.errorCode}: ${errorResponse?.msg}"
      )
    }
  }
}
