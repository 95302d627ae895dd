package com.pritelor.integration.linkedin

import android.app.Activity
import android.webkit.WebView
import com.github.scribejava.core.builder.ServiceBuilder
import com.github.scribejava.core.model.OAuth2AccessToken
import com.github.scribejava.core.model.OAuthRequest
import com.github.scribejava.core.model.Verb
import com.github.scribejava.core.oauth.OAuth20Service
import com.google.gson.GsonBuilder
import com.pritelor.core.dialog.WebLoginDialog
import com.pritelor.integration.linkedin.data.PersonV2Deserializer
import com.pritelor.integration.linkedin.data.auth.LinkedInOAuthApi20
import com.pritelor.integration.linkedin.data.auth.LinkedInOAuthSettings
import com.pritelor.integration.linkedin.data.entities.Person
import com.pritelor.okta.OAuthWebLoginDialog
import com.selbero.azimov.Settings
import com.selbero.azimov.services.ThreadManager
import com.selbero.azimov.util.Log
import com.selbero.azimov.util.Util
import com.selbero.azimov.util.alert.AlertUtil
import java.io.File
import java.util.UUID

/**
 * The LinkedIn client: signs the member in with OAuth 2.0 (LinkedIn's authorization page in the
 * app's web login dialog, the code it redirects with exchanged for an access token) and reads the
 * signed-in member's profile and picture from the v2 API. All endpoints lie under the
 * linkedin_service_base_url setting.
 */
class LinkedInClient internal constructor(
    private val settings: LinkedInOAuthSettings,
    private val baseUrl: String
) {

    constructor() : this(
        LinkedInOAuthSettings(Config()),
        Settings.requireString("linkedin_service_base_url", R.string.linkedin_service_base_url)
    )

    /** Gets the access token, or null when the sign-in failed or was cancelled. */
    fun interface OnSignInListener {
        fun onSignIn(token: OAuth2AccessToken?)
    }

    private val service: OAuth20Service = ServiceBuilder(settings.clientId())
        .apiSecret(settings.clientSecret())
        .callback(settings.callbackUrl())
        .defaultScope(settings.scope())
        .build(LinkedInOAuthApi20(baseUrl))

    private val gson = GsonBuilder()
        .registerTypeAdapter(Person::class.java, PersonV2Deserializer())
        .create()

    /**
     * Shows LinkedIn's authorization page; once it redirects to the callback, exchanges the code
     * on a network thread and hands the token to the listener there. A refused or failed sign-in
     * shows the login error message.
     */
    fun signIn(activity: Activity, listener: OnSignInListener) {
        val state = UUID.randomUUID().toString()
        val authorizationUrl = service.createAuthorizationUrlBuilder().state(state).build()

        Util.runOnUiThread {
            OAuthWebLoginDialog(activity, authorizationUrl, object : WebLoginDialog.Listener {

                override fun wantsHtml(view: WebView, url: String): Boolean = false

                override fun handleHtml(html: String): Boolean = false

                override fun handleRedirect(view: WebView, url: String): Boolean {
                    if (!url.startsWith(settings.callbackUrl())) return false
                    view.stopLoading()

                    val authorization = service.extractAuthorization(url)
                    val code = authorization.code
                    if (code == null || authorization.state != state) {
                        fail(listener, "sign-in refused: $url")
                    } else {
                        ThreadManager.network().run {
                            val token = try {
                                service.getAccessToken(code)
                            } catch (e: Exception) {
                                fail(listener, "access token: ${e.message}")
                                return@run
                            }
                            listener.onSignIn(token)
                        }
                    }
                    return true
                }

                override fun onFailed(view: WebView, errorCode: Int, description: String, failingUrl: String) {
                    fail(listener, "$failingUrl: $description")
                }

                override fun onCancelled() {
                    listener.onSignIn(null)
                }
            }).show()
        }
    }

    /**
     * The signed-in member's profile (id, names and profile pictures, largest first), or null
     * when LinkedIn does not give it. Blocks: call it off the main thread.
     */
    fun getPerson(token: OAuth2AccessToken): Person? {
        val request = OAuthRequest(Verb.GET, baseUrl + "v2/me?projection=$PROFILE_PROJECTION")
        service.signRequest(token, request)
        return try {
            service.execute(request).use { response ->
                if (response.isSuccessful) gson.fromJson(response.body, Person::class.java)
                else null.also { Log.d(TAG, "v2/me: ${response.code} ${response.body}") }
            }
        } catch (e: Exception) {
            Log.d(TAG, "v2/me: ${e.message}")
            null
        }
    }

    /**
     * Downloads the member's (largest) profile picture into the file; false when the member has
     * none or the download fails. Blocks: call it off the main thread.
     */
    fun downloadPicture(person: Person, file: File): Boolean {
        val pictureUrl = person.pictureUrl ?: return false
        return try {
            service.execute(OAuthRequest(Verb.GET, pictureUrl)).use { response ->
                if (!response.isSuccessful) return false
                file.outputStream().use { out -> response.stream.copyTo(out) }
                true
            }
        } catch (e: Exception) {
            Log.d(TAG, "picture: ${e.message}")
            false
        }
    }

    private fun fail(listener: OnSignInListener, reason: String) {
        Log.d(TAG, reason)
        Util.runOnUiThread {
            AlertUtil.getPopupAlert()
                .text(settings.loginErrorMessage())
                .show()
        }
        listener.onSignIn(null)
    }

    companion object {
        private const val TAG = "LinkedInClient"

        /** The fields PersonV2Deserializer reads, the profile picture with its image elements. */
        private const val PROFILE_PROJECTION =
            "(id,firstName,lastName,profilePicture(displayImage~:playableStreams))"
    }
}
