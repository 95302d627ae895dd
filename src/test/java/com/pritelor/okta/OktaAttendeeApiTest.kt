package com.pritelor.okta

import com.galnevel.cestech.standin.OidcProviderServer
import com.pritelor.rest.RestStart
import com.selbero.azimov.services.AttendeeApi
import com.selbero.azimov.services.Sync
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.net.HttpURLConnection
import java.net.URL
import java.util.Base64

/**
 * From the program's start, an event whose attendees sign in at the proxy with an OAuth provider:
 * the app's Okta attendee API shows the provider's page, exchanges the code the provider redirects
 * with, and signs in at the proxy and the event with the ID token; a sign-in the provider refuses,
 * or one whose code cannot be exchanged, answers the caller with a failure.
 */
@RunWith(RobolectricTestRunner::class)
class OktaAttendeeApiTest {

    private val server = RestStart.server()
    private val provider = OidcProviderServer("app-client", "api://default")

    @After
    fun tearDown() {
        server.shutdown()
        provider.shutdown()
    }

    @Test
    fun codeFlowSignInReachesTheProxyAndTheEvent() {
        server.addAttendee("demo", "ada", "secret", "Ada")
        provider.start(8766)
        val uid = provider.addUser("ada")
        server.trustOidcProvider(provider)
        server.start(8765)
        mapOf(
            "auth_source" to "proxy", "CONFIG_proxy_url" to server.url(),
            "AUTH_oauth_base_url" to provider.issuer(), "AUTH_oauth_client_id" to "app-client",
            "AUTH_oauth_callback_url" to CALLBACK, "AUTH_oauth_response_type" to "code", "AUTH_oauth_scope" to "openid",
            "AUTH_oauth_authorize_endpoint" to provider.issuer() + "/v1/authorize",
            "AUTH_oauth_access_token_endpoint" to provider.issuer() + "/v1/token"
        ).forEach { (key, value) -> server.setSetting("demo", key, value) }
        RestStart.connectNetwork()
        val activity = RestStart.launch()
        // the provider is named by the event's settings, which the start reads after its first login step
        AttendeeApi.clearInstance()
        val api = AttendeeApi.getInstance() as OktaAttendeeApi

        // nobody signed in at the provider: it refuses, and the caller hears a failure
        var refused: Boolean? = null
        api.authenticate(activity) { refused = it }
        val refusal = redirect()
        assertTrue(refusal, refusal.startsWith("$CALLBACK#error=access_denied"))
        assertTrue(RestStart.waitFor { refused != null })
        assertEquals(false, refused)

        provider.signIn("ada")
        var result: Boolean? = null
        api.authenticate(activity) { result = it }
        // the provider's page, its user signed in there, answers with a redirect to the app's callback
        val callback = redirect()
        assertTrue(callback, callback.startsWith("$CALLBACK?code="))

        assertTrue(RestStart.waitFor { result != null })
        assertEquals(true, result)
        assertTrue(AttendeeApi.getInstance().isLoggedIn)
        val idToken = Sync.get("oauth_id_token", "") as String
        val claims = JSONObject(String(Base64.getUrlDecoder().decode(idToken.split('.')[1])))
        assertEquals(uid, claims.getString("sub"))

        // the next start signs in again with the refresh token the provider gave
        var again: Boolean? = null
        api.autoLogin({ again = it }, true)
        assertTrue(RestStart.waitFor { again != null })
        assertEquals(true, again)
        assertTrue(Sync.get("oauth_id_token", "") != idToken)

        // the provider gone when the app exchanges the code: the caller hears a failure
        var unreachable: Boolean? = null
        api.authenticate(activity) { unreachable = it }
        assertTrue(redirect { provider.shutdown() }.startsWith("$CALLBACK?code="))
        assertTrue(RestStart.waitFor { unreachable != null })
        assertEquals(false, unreachable)
    }

    /** The sign-in dialog's page answers with a redirect, which the dialog's web view hands to the app. */
    private fun redirect(beforeCallback: () -> Unit = {}): String {
        var dialog: OAuthWebLoginDialog? = null
        assertTrue(RestStart.waitFor { (ShadowDialog.getLatestDialog() as? OAuthWebLoginDialog)?.takeIf { it.isShowing }?.also { dialog = it } != null })
        val webView = dialog!!.webView
        val callback = follow(shadowOf(webView).lastLoadedUrl)
        beforeCallback()
        @Suppress("DEPRECATION")
        assertTrue(shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, callback))
        return callback
    }

    private fun follow(url: String): String {
        val connection = URL(url).openConnection() as HttpURLConnection
        connection.instanceFollowRedirects = false
        assertEquals(302, connection.responseCode)
        return connection.getHeaderField("Location")
    }

    companion object {
        private const val CALLBACK = "com.galnevel.cestech:/callback"
    }
}
