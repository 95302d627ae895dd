package com.pritelor.okta

import com.github.scribejava.core.builder.api.DefaultApi20
import com.github.scribejava.core.oauth.OAuth20Service

/**
 * Builds the OAuth 2.0 service for an API from the client the settings name.
 */
open class EBOAuthServiceBuilder(private val settings: OAuthSettings) {

    open fun build(api: DefaultApi20): OAuth20Service = OktaOAuth20Service(
        api,
        settings.clientId(),
        settings.clientSecret(),
        settings.callbackUrl(),
        settings.scope(),
        settings.responseType(),
        null,
        null,
        null,
        null
    )
}
