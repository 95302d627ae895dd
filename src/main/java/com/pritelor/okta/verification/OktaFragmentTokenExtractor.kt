/*
 * Turns an OAuth redirect URL into a scribejava access token by reading the parameters in its
 * fragment. extract needs the configured callback URL, makes the URL parsable, splits the fragment
 * into key/value pairs and stops through generateError when the response carries an error. The
 * values found are then passed to createToken, which builds an OpenID token when an id_token is
 * present. The settings are the only state held.
 */
package com.pritelor.okta.verification

import com.pritelor.okta.OAuthSettings
import com.github.scribejava.apis.openid.OpenIdOAuth2AccessToken
import com.github.scribejava.core.model.OAuth2AccessToken
import java.net.MalformedURLException
import java.net.URI
import java.net.URL

/**
 * Fragment token extractor implementation
 */
open class OktaFragmentTokenExtractor(val oauthConfig: OAuthSettings) {

    @Throws(OktaOAuthException::class)
    open fun extract(responseUrl: String): OAuth2AccessToken {
        // extract the fragment
        val callbackUrl = oauthConfig.callbackUrl()
            ?: throw OktaOAuthException("Callback URL is missing")
        var expireIn: Int? = null
        var fragment = ""
        try {
            val parsableUrl = if (responseUrl.startsWith(callbackUrl, true)) "https://temp" + responseUrl.substring(callbackUrl.length) else responseUrl
            fragment = URL(parsableUrl).toURI().fragment
                ?: throw OktaOAuthException("Missing the required url fragment")
        } catch (e: MalformedURLException) {
            throw OktaOAuthException("Unable to parse the response url")
        }
        // parse the fragment
        val parameters: Map<String, String> = fragment.split("&").map({ it.split("=", limit = 2) })
            .filter { it.size == 2 }.map({ it[0] to it[1] }).toMap()
        // Pieces without '=' are dropped, the limit of 2 keeps later '=' inside the value, and a
        // repeated key keeps its last value; for example, "a=1&b&c=x=y" gives {a=1, c=x=y}.
        if (parameters.isEmpty()) throw OktaOAuthException("No fragment parameters to extract")
        // generateError always throws, so extraction ends here for any error response.
        if (parameters.containsKey("error")) generateError(parameters, fragment)
        // construct the access token response
        val accessToken =
            parameters["access_token"] ?: throw OktaOAuthException("Response is incorrect can't parse out the access_token")
        val tokenType = parameters["token_type"]
        val refreshToken = parameters["refresh_token"]
        val scope = parameters["scope"]
        try {
            // A non-numeric expires_in is ignored and leaves expireIn null.
            if (parameters.containsKey("expires_in")) expireIn = parameters["expires_in"]!!.toInt()
        } catch (ignore: NumberFormatException) {
        }
        return createToken(
            accessToken, tokenType, expireIn, refreshToken, scope, parameters, fragment
        )
    }

    /**
     * Throws the exception describing an error response; an invalid error URI is reported as null.
     */
    protected fun generateError(parameters: Map<String, String>, fragment: String): Nothing {
        // From extract this is only reached when "error" is present, so the value is never the
        // string "null" on that path.
        val error = parameters["error"].toString()
        val errorUri: URI? = try {
            parameters["error_uri"]?.let { URI.create(it) }
        } catch (e: IllegalArgumentException) {
            null
        }
        throw OktaOAuthException("Error code: $error, error URI: $errorUri, response fragment: $fragment")
    }

    protected fun createToken(
        accessToken: String,
        tokenType: String?,
        expiresIn: Int?,
        refreshToken: String?,
        scope: String?,
        parameters: Map<String, String>,
        response: String
    ): OAuth2AccessToken {
        // Only this OpenID subtype makes OktaSsoIdExtractor verify an id token; the whole fragment
        // is kept as the raw response.
        return if (parameters.containsKey("id_token")) OpenIdOAuth2AccessToken(
            accessToken,
            tokenType,
            expiresIn,
            refreshToken,
            scope,
            parameters["id_token"],
            response
        ) else OAuth2AccessToken(accessToken, tokenType, expiresIn, refreshToken, scope, response)
    }

}
