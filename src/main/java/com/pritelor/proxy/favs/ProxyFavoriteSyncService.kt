package com.pritelor.proxy.favs

import com.pritelor.proxy.favs.data.ProxyFavsItem
import com.pritelor.proxy.favs.data.request.ProxyFavsRequestBody
import com.pritelor.proxy.favs.data.response.ProxyFavsResponse
import com.pritelor.proxy.retrofit.ProxyApiServiceProvider
import com.pritelor.proxy.retrofit.ProxyConfigurationException
import com.squareup.moshi.JsonDataException
import retrofit2.Response

/**
 * The provider defaults to a newly constructed ProxyApiServiceProvider when none is passed in.
 */
open class ProxyFavoriteSyncService(private val proxyApiServiceProvider: ProxyApiServiceProvider = ProxyApiServiceProvider()) : FavoriteSyncService {
    /**
     * Caught errors come back as a ProxyFavsResponse with an empty list and code 400 rather than
     * being thrown, and any other exception propagates to the caller.
     */
    override suspend fun syncFavorites(favesToSync: List<ProxyFavsItem>): ProxyFavsResponse {
        // Assigned only inside the first try, and every catch returns, so response is definitely
        // set once that block ends.
        val response: Response<ProxyFavsResponse>
        // Runs outside the try, so an exception thrown here is not turned into a 400 response.
        proxyApiServiceProvider.refreshIfNeededSuspended()
        try {
            val proxyApiService = proxyApiServiceProvider.createService()
            val config = proxyApiServiceProvider.getConfigInfo()
            val version = config.version
            val eventCode = config.eventCode
            val ssoId = config.ssoId
            val ssoToken = config.ssoToken
            val requestBody = ProxyFavsRequestBody(favsList = favesToSync)
            // Config values are read on each call and passed by position: version, event code, SSO
            // id, then SSO token.
            response = proxyApiService.syncFavorites(version, eventCode, ssoId, ssoToken, requestBody)
        } catch (jsonException: JsonDataException) {
            return ProxyFavsResponse("Unexpected response format " + jsonException.message, emptyList(), 400)
        } catch (proxyConfigException: ProxyConfigurationException) {
            return ProxyFavsResponse("Error in proxy: " + proxyConfigException.message, emptyList(), 400)
        }

        try {
            // A null body becomes a 400 response with the message "Missing response body." instead
            // of a null return.
            return response.body() ?: ProxyFavsResponse("Missing response body.", emptyList(), 400)

        } catch (e: JsonDataException) {
            return ProxyFavsResponse("Unexpected response format " + e.message, emptyList(), 400)
        } catch (proxyConfigException: ProxyConfigurationException) {
            return ProxyFavsResponse("Error in proxy: " + proxyConfigException.message, emptyList(), 400)
        }
    }
}
