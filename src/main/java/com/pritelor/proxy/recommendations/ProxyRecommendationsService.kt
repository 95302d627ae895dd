/*
 * Fetches recommendations through the proxy API and turns some failures into error responses
 * instead of exceptions. The config is refreshed first, a service is built, and the current config
 * values are sent with the request type and subtype.
 */
package com.pritelor.proxy.recommendations

import com.pritelor.proxy.retrofit.ProxyApiServiceProvider
import com.pritelor.proxy.retrofit.ProxyConfigurationException
import com.squareup.moshi.JsonDataException

open class ProxyRecommendationsService(
  private val proxyApiServiceProvider: ProxyApiServiceProvider = ProxyApiServiceProvider()
) : RecommendationsService {
  /**
   * A null subtype is sent as an empty string.
   */
  override suspend fun recommendations(type: String, subtype: String?): ProxyRecommendationsResponse {
    // This call and createService run outside the try, so exceptions they throw reach the caller.
    proxyApiServiceProvider.refreshIfNeededSuspended()
    val createService = proxyApiServiceProvider.createService()

    return try {
      proxyApiServiceProvider.getConfigInfo().let {
        val result = createService.getRecommendations(
          version = it.version,
          eventCode = it.eventCode,
          ssoId = it.ssoId,
          ssoToken = it.ssoToken,
          requestType = type,
          requestSubtype = subtype ?: ""
        )
        // A null body becomes a response with a message, a null second argument and 400.
        result.body() ?: ProxyRecommendationsResponse("Missing response body.", null, 400)
      }
    } catch (jde: JsonDataException) {
      ProxyRecommendationsResponse("Unexpected response format ${jde.message}", null, 400)
    } catch (pce: ProxyConfigurationException) {
      ProxyRecommendationsResponse("ProxyConfigurationException: ${pce.message}", null, 400)
    }
  }

  companion object {
    const val TAG = "ProxyRecommendationsService"
  }
}
