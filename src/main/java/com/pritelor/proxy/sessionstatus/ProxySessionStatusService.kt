/*
 * Fetches remote session statuses through the proxy API for the product and converts each entry
 * with the transformer. A call first reads configuration from the service provider, then builds
 * the API service and sends the config version, event code and an optional debug date from the
 * proxy config. A configuration failure yields an empty list, while a failed or bodiless response
 * throws.
 */
package com.pritelor.proxy.sessionstatus

import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.model.Product
import com.pritelor.core.util.get
import com.pritelor.library.feature.schedule.api.data.model.RemoteSessionStatus
import com.pritelor.library.feature.schedule.api.data.model.SessionStatusService
import com.pritelor.proxy.config.ProxyConfig
import com.pritelor.proxy.retrofit.ProxyApi
import com.pritelor.proxy.retrofit.ProxyApiServiceProvider
import com.pritelor.proxy.retrofit.ProxyConfigurationException
import com.selbero.azimov.util.Log

open class ProxySessionStatusService(
    protected val product: Product,
    protected val proxyConfig: ProxyConfig = ProxyConfig(),
    protected val transformer: ProxySessionStatusTransformer = ProxySessionStatusTransformer()
) : SessionStatusService {

    companion object {
		const val TAG = "ProxySessionStatusService"
    }

    /**
     * Public and mutable, so the provider can be swapped after construction; it is built with
     * forceCdn off and app info looked up from the product.
     */
    var proxyServiceProvider = ProxyApiServiceProvider(
        proxyConfig = proxyConfig,
        appInfo = product[AppInfoProvider::class],
        forceCdn = false
    )

    override suspend fun get(): List<RemoteSessionStatus> {
        val configInfo = try {
            proxyServiceProvider.getConfigInfo()
        } catch (e: ProxyConfigurationException) {
            Log.d(TAG, e.message)
            // Missing proxy configuration counts as having no statuses, not as an error.
            return emptyList()
        }
        val api = proxyServiceProvider.createService()
        val debugDate = proxyConfig.proxySessionStatusDebugDate()
        val response = api.getSessionStatuses(configInfo.version, configInfo.eventCode, debugDate)

        if (response.isSuccessful) {
            // Entries the transformer maps to null are dropped; a missing data or session_status
            // field throws instead of giving an empty list.
            return response.body()?.data?.session_status?.mapNotNull { statusData ->
                transformer.transformSessionStatus(statusData)
            } ?: throw Exception("No data in session status response body")
        } else {
            // The error comes from the response body when present, otherwise from the provider's
            // error parser.
            val error = response.body()
                ?: proxyServiceProvider.errorResponseParser.parseSessionStatusErrorResponse(response)
            throw Exception("SessionStatus request failed: ${error?.errorCode}: ${error?.msg}")
        }
    }
}
