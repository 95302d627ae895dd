/*
 * Logs in against the proxy backend. It first fetches the config info, which supplies the version
 * and event code, then builds the API service and sends the credentials. The HTTP response is then
 * mapped into a LoginResponse. A ProxyConfigurationException is logged and becomes a failed
 * response instead of being thrown.
 */
package com.pritelor.proxy.auth

import com.pritelor.proxy.auth.data.request.ProxyAuthRequestBody
import com.pritelor.proxy.retrofit.ProxyApiServiceProvider
import com.pritelor.proxy.retrofit.ProxyConfigurationException
import com.selbero.azimov.util.Log

open class ProxyAuthService(
    private val proxyApiServiceProvider: ProxyApiServiceProvider = ProxyApiServiceProvider()
) : AuthService {
    override suspend fun login(username: String, password: String): AuthService.LoginResponse {
        val configInfo = try {
            proxyApiServiceProvider.getConfigInfo()
        } catch (exception: ProxyConfigurationException) {
            Log.d(
                "ProxyConfigurationException",
                exception.message
            )

            return AuthService.LoginResponse(false, "", "")
        }

        val api = proxyApiServiceProvider.createService()

        val proxyAuthRequestBody = ProxyAuthRequestBody(
            username = username,
            password = password
        )
        val response =
            api.login(configInfo.version, configInfo.eventCode, proxyAuthRequestBody)

        // Success reflects only the HTTP status, and a missing body or data field yields empty id
        // and token strings.
        return AuthService.LoginResponse(
            success = response.isSuccessful,
            userId = response.body()?.data?.ssoId ?: "",
            userToken = response.body()?.data?.ssoToken ?: ""
        )
    }
}
