/*
 * Adds a bearer Authorization header to each outgoing request and strips the attendee auth header
 * before passing the request on. It reads the access token from the current event account at send
 * time, not when the interceptor is built.
 */
package com.pritelor.data.remote.api.connect

import com.pritelor.core.user.UserManager
import com.pritelor.core.user.currentEventBaseAccount
import okhttp3.Interceptor
import okhttp3.Response

class ConnectHeaderInterceptor(
    private val userManager: UserManager,
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val accessToken = userManager.currentEventBaseAccount()?.accessToken
        val request = chain.request().newBuilder()
            .addHeader(
                "Authorization",
                "Bearer ${accessToken ?: ""}"
            )
            // Drop the attendee auth header; this call authenticates with the bearer token only
            .removeHeader("X-EB-Attendee-Auth")
            .build()
        return chain.proceed(request)
    }

}
