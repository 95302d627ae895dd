/*
 * Refreshes the Okta session in the background. It reads the stored refresh token and asks the
 * provider for new tokens through a freshly built scribejava service. The attendee API then turns
 * the answer into the final token, and on the main thread the tokens are stored and the proxy is
 * authorized again. A missing token, a failed exchange or a token that fails verification each end
 * in onFinish(false).
 */
package com.pritelor.okta

import android.content.Context
import com.pritelor.proxy.auth.ProxyRefreshService
import com.okta.jwt.JwtVerificationException
import com.selbero.azimov.interfaces.OnFinishListener
import com.selbero.azimov.services.Sync
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Signs the Okta attendee in again with the kept refresh token: new tokens from the provider, then
 * the proxy and the event backend with the new token, as the first sign-in did.
 */
open class OktaRefreshService(
    protected val context: Context,
    protected val oktaAttendeeApi: OktaAttendeeApi
) : ProxyRefreshService(oktaAttendeeApi) {

    override fun refresh(onFinishListener: OnFinishListener?) {
        val refreshToken = Sync.get("oauth_refresh_token", "") as String
        // With no refresh token, failure is reported at once and no coroutine is launched.
        if (refreshToken.isBlank()) {
            onFinishListener?.onFinish(false)
            return
        }
        oktaAttendeeApi.coroutineScope.launch {
            // Any exception from the exchange, whether network or provider error, becomes null
            // here.
            val token = try {
                EBOAuthServiceBuilder(oktaAttendeeApi.settings)
                    .build(OktaOAuthApi20(oktaAttendeeApi.settings))
                    .refreshAccessToken(refreshToken)
            } catch (e: Exception) {
                null
            }
            // Only verification failures are turned into null here; other exceptions propagate out
            // of the coroutine.
            val finalToken = try {
                token?.let { oktaAttendeeApi.getTokenFromResponse(null, it) }
            } catch (e: JwtVerificationException) {
                null
            }
            withContext(Dispatchers.Main) {
                if (token == null || finalToken == null) {
                    onFinishListener?.onFinish(false)
                } else {
                    // The tokens are stored before the proxy call, and the listener receives the
                    // proxy's own result.
                    oktaAttendeeApi.setTokens(null, token)
                    oktaAttendeeApi.authorizeInProxyAPI("", finalToken) { onFinishListener?.onFinish(it) }
                }
            }
        }
    }
}
