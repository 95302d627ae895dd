package com.pritelor.okta

import com.galnevel.cestech.standin.OidcProviderServer
import com.github.scribejava.apis.openid.OpenIdOAuth2AccessToken
import com.pritelor.okta.verification.OktaFragmentTokenExtractor
import com.pritelor.okta.verification.OktaOAuthException
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.HttpURLConnection
import java.net.URL
import java.util.Base64
import org.json.JSONObject

/**
 * An implicit-flow sign-in at the OIDC provider stand-in: the app's fragment extractor reads the
 * tokens off the callback the provider redirects to.
 */
@RunWith(RobolectricTestRunner::class)
class OktaSignInTest {

    private val provider = OidcProviderServer("app-client", "api://default")

    /**
     * authorizeUrl reads callbackUrl from this object, so the redirect_uri sent and the settings
     * handed to the extractor always name the same callback.
     */
    private val settings = object : OAuthSettings() {
        override fun baseUrl() = provider.issuer()
        override fun clientId() = "app-client"
        override fun callbackUrl() = "com.galnevel.cestech:/callback"
    }

    @Before
    fun setUp() {
        provider.start(8766)
    }

    @After
    fun tearDown() {
        provider.shutdown()
    }

    @Test
    fun callbackCarriesTheSignedInUsersTokensAndAnErrorCallbackFails() {
        val uid = provider.addUser("ada")
        // The nonce "n-1" goes into both the URL and the request; it is later asserted as the ID
        // token's nonce claim.
        val request = OktaRequest(authorizeUrl("n-1"), "n-1", null)
        // nobody signed in at the provider: it answers with an error on the callback
        assertThrows(OktaOAuthException::class.java) { OktaFragmentTokenExtractor(settings).extract(follow(request.authorizationUrl)) }

        provider.signIn("ada")
        val token = OktaFragmentTokenExtractor(settings).extract(follow(request.authorizationUrl)) as OpenIdOAuth2AccessToken
        assertEquals("Bearer", token.tokenType)
        assertEquals(3600, token.expiresIn)
        // The ID token's middle dot-separated segment is its base64url JSON payload, which holds
        // the sub and nonce claims.
        val claims = JSONObject(String(Base64.getUrlDecoder().decode(token.openIdToken.split('.')[1])))
        assertEquals(uid, claims.getString("sub"))
        assertEquals("n-1", claims.getString("nonce"))
    }

    /**
     * The response type contains a space and the callback contains a colon and slashes, so both
     * are encoded; state is fixed at s-1.
     */
    private fun authorizeUrl(nonce: String) = provider.issuer() + "/v1/authorize?client_id=app-client" +
        "&response_type=" + OidcProviderServer.encode("id_token token") + "&scope=openid&state=s-1&nonce=" + nonce +
        "&redirect_uri=" + OidcProviderServer.encode(settings.callbackUrl())

    /** The provider's redirect, as the sign-in web view sees it. */
    private fun follow(url: String): String {
        val connection = URL(url).openConnection() as HttpURLConnection
        // Redirects are turned off so the 302 itself is read and its Location returned as the
        // callback.
        connection.instanceFollowRedirects = false
        assertEquals(302, connection.responseCode)
        return connection.getHeaderField("Location")
    }
}
