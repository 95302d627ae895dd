package com.pritelor.core.http.okhttp

import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.user.UserManager
import com.pritelor.core.user.currentEventBaseAccount

/**
 * Signs each request with the current event-backend account's access token
 * (header X-EB-Attendee-Auth).
 */
fun EbOkHttp.Builder.accessToken(userManager: UserManager): EbOkHttp.Builder = apply {
    builder().addInterceptor { chain ->
        val token = userManager.currentEventBaseAccount()?.accessToken
        val request = chain.request().newBuilder()
        if (!token.isNullOrEmpty()) request.header(HEADER_ATTENDEE_AUTH, token)
        chain.proceed(request.build())
    }
}

/**
 * On a 401, retries once when the account's token has changed since the request was signed (it
 * was refreshed meanwhile); otherwise the 401 stands.
 */
fun EbOkHttp.Builder.tokenRefresh(userManager: UserManager, appInfoProvider: AppInfoProvider): EbOkHttp.Builder = apply {
    builder().authenticator { _, response ->
        val token = userManager.currentEventBaseAccount()?.accessToken
        val sent = response.request.header("Authorization")?.removePrefix("Bearer ")
            ?: response.request.header(HEADER_ATTENDEE_AUTH)
        if (token.isNullOrEmpty() || token == sent || response.priorResponse != null ||
            appInfoProvider.getAppInfo().eventCode.isNullOrEmpty()) {
            null
        } else {
            response.request.newBuilder()
                .header(HEADER_ATTENDEE_AUTH, token)
                .apply { if (response.request.header("Authorization") != null) header("Authorization", "Bearer $token") }
                .build()
        }
    }
}

private const val HEADER_ATTENDEE_AUTH = "X-EB-Attendee-Auth"
