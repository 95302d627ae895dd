/*
 * Runs the OAuth 2.0 attendee sign-in and then hands the resulting token to the proxy login.
 * authenticate registers listeners, builds a ScribeJava service and calls doOAuthWebLogin. That
 * opens either an in-app web dialog or, when configured and a Custom Tabs browser exists,
 * BrowserAuthenticationActivity. The web dialog listener watches redirects to the callback URL:
 * requestAccessToken exchanges an authorization code with a checked state and optional PKCE, while
 * extractAccessToken reads tokens from the URL fragment. Tokens go into Sync through setTokens,
 * authorizeInProxyAPI logs in with them, and onFinishWebLoginDialog notifies listeners, cleans up
 * and wipes credentials unless the login succeeded.
 */
package com.pritelor.okta

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.net.Uri
import android.util.Base64
import android.webkit.CookieManager
import android.webkit.WebView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.pritelor.core.dialog.WebLoginDialog
import com.pritelor.okta.activity.BrowserAuthenticationActivity
import com.pritelor.okta.jwt.JwtHelper
import com.pritelor.okta.jwt.JwtVerifier
import com.pritelor.okta.verification.OktaFragmentTokenExtractor
import com.pritelor.okta.verification.OktaOAuthException
import com.pritelor.okta.verification.OktaSsoIdExtractor
import com.pritelor.proxy.auth.ProxyAttendeeApi
import com.github.scribejava.apis.openid.OpenIdOAuth2AccessToken
import com.github.scribejava.core.builder.api.DefaultApi20
import com.github.scribejava.core.exceptions.OAuthException
import com.github.scribejava.core.model.OAuth2AccessToken
import com.github.scribejava.core.model.OAuth2Authorization
import com.github.scribejava.core.oauth.AccessTokenRequestParams
import com.github.scribejava.core.oauth.OAuth20Service
import com.github.scribejava.core.pkce.PKCEService
import com.google.gson.Gson
import com.okta.jwt.JwtVerificationException
import com.selbero.azimov.controllers.DialogController
import com.selbero.azimov.interfaces.OnFinishListener
import com.selbero.azimov.model.otto.BusProvider
import com.selbero.azimov.services.AttendeeApi
import com.selbero.azimov.services.AttendeeApiWithExternalAuth
import com.selbero.azimov.services.Sync
import com.selbero.azimov.util.Log
import com.selbero.azimov.util.Util
import com.selbero.azimov.util.alert.AlertUtil
import java.lang.ref.WeakReference
import java.util.HashSet
import java.util.UUID
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONException
import org.json.JSONObject

/**
 * settings supplies client id, secret, callback, scope, response type and the cancel and error
 * texts; context is used for package queries, the refresh service and the proxy login. Most steps
 * are open so subclasses can replace them.
 */
open class OktaAttendeeApi(
    val settings: OAuthSettings,
    private val context: Context
) : ProxyAttendeeApi() {

    /**
     * Callbacks notified by onFinishWebLoginDialog. Each authenticate call adds a new lambda that
     * posts OnAttendeeLogin, so repeated calls add one more of these each time. The set is cleared
     * only after a successful finish.
     */
    protected val onFinishListeners = HashSet<OnFinishListener>()
    /**
     * Held weakly so this object does not keep a finished Activity alive; every UI step reads it
     * again through get().
     */
    protected var activity = WeakReference<FragmentActivity>(null)
    protected var progressDialog = WeakReference<DialogFragment>(null)
    /**
     * Set when a login UI is started and reset by onFinishWebLoginDialog and restartAuth; while it
     * is true, doOAuthWebLogin does nothing.
     */
    protected var isWebDialogOpen = false
    protected var webLoginDialog = WeakReference<OAuthWebLoginDialog>(null)
    protected open val oktaConfig: OktaConfig by lazy { OktaConfig() }
    protected open val fragmentTokenExtractor: OktaFragmentTokenExtractor by lazy { OktaFragmentTokenExtractor(settings) }
    protected open val oktaHelper: OktaHelper by lazy { OktaHelper() }
    override val refreshService: OktaRefreshService by lazy { OktaRefreshService(context, this) }

    fun interface OnOAuthUserIdFinishListener {
        fun onFinish(success: Boolean, userId: String)
    }

    /**
     * One random state per instance, created on first use and reused in every authorization URL
     * this instance builds, restarts included; isValidAuthorization compares the returned state
     * with it.
     */
    protected open val oauthState by lazy { UUID.randomUUID().toString() }


    protected open fun getApi(): DefaultApi20 {
        return OktaOAuthApi20(settings)
    }

    /**
     * Verifies JWTs issued by settings.baseUrl() for the configured audience and client id; it is
     * built on first use, which here happens through ssoIdExtractor.
     */
    protected open val jwtVerifier : JwtVerifier by lazy {
        JwtHelper()
            .setIssuerUrl(settings.baseUrl())
            .setAudience(oktaConfig.jwtOAuthAudience())
            .setClientId(settings.clientId())
            .build()
    }

    protected open val ssoIdExtractor: OktaSsoIdExtractor by lazy { OktaSsoIdExtractor(jwtVerifier, oktaConfig) }

    /**
     * Read from appInfo once, on first use; false when there is no event. When true, a failed
     * app-API login shows its message and offers a retry.
     */
    protected open val isLoginRequired : Boolean by lazy {
        appInfo.event?.isLoginRequired ?: false
    }

    /**
     * Turns settings.additionalParams() into a map through Gson. Null or zero-length input gives
     * null, and a parse error is logged and also gives null, so callers treat both cases as having
     * no extra parameters.
     */
    open fun getAdditionalParams(): Map<String, String>? {
        val additionalParams = settings.additionalParams()

        val realAdditionalParams = if (additionalParams == null || additionalParams.length() < 1)
            null
            else additionalParams

        return realAdditionalParams?.let {
            val gson = Gson()
            try {
                gson.fromJson(it.toString(), Map::class.java) as? Map<String, String>
            } catch (e: Exception) {
                Log.d(TAG, "Error parsing additionalParams: $e")
                null
            }
        }
    }

    /**
     * Entry point for an interactive login: it stores the activity, registers the caller's
     * listener plus the bus notification, and starts the web login with a service built directly
     * from settings, including the additional params.
     */
    override fun authenticate(activity: FragmentActivity, onFinishListener: OnFinishListener) {
        this.activity = WeakReference<FragmentActivity>(activity)

        onFinishListeners.add(onFinishListener)
        onFinishListeners.add { BusProvider.post(AttendeeApi.OnAttendeeLogin()) }
        doOAuthWebLogin(
            activity,
            OktaOAuth20Service(
                OktaOAuthApi20(settings),
                settings.clientId(),
                settings.clientSecret(),
                settings.callbackUrl(),
                settings.scope(),
                settings.responseType(),
                null,
                null,
                null,
                getAdditionalParams()
            )
        )
    }

    /**
     * Starts at most one login UI at a time. For the b2c flow the sign-in policy is selected
     * first. With external-browser login configured, the first entry from getCustomTabsPackages is
     * used; when the list is empty or the entry has no package name, the in-app web dialog opens
     * instead.
     */
    protected open fun doOAuthWebLogin(activity: Activity, service: OAuth20Service) {
        this.activity = WeakReference(activity as FragmentActivity)

        // A second call while a login is in progress is ignored; the flag is cleared again in
        // onFinishWebLoginDialog or restartAuth.
        if (!isWebDialogOpen) {
            isWebDialogOpen = true

            if (oktaHelper.isB2cFlow()) {
                oktaHelper.setOauthPolicy(oktaConfig.b2cSigninPolicy())
            }

            // Only try to use custom tabs once configured to do so
            if (oktaConfig.loginWithExternalBrowser()) {
                val customTabsAvailable = getCustomTabsPackages()

                if (customTabsAvailable.isEmpty()) {
                    launchWebview(service)

                    return
                }

                val packageName =
                    customTabsAvailable[0].activityInfo?.packageName

                packageName?.let { launchExternalBrowser(activity, service, it) } ?: launchWebview(service)
            } else {
                launchWebview(service)
            }
        }
    }

    /**
     * Lists browsers that can show Custom Tabs, preferring the default one. It resolves every
     * handler of a browsable http VIEW intent, keeps those that also expose the Custom Tabs
     * service, and splits them by whether they are the default VIEW handler. Example: if default
     * browser A and browser B both support tabs, only A is returned; if the default has no tabs
     * support, A's absence leaves B returned. An empty list means no such browser.
     */
    fun getCustomTabsPackages(): ArrayList<ResolveInfo> {
        val pm = context.packageManager
        // Get default VIEW intent handler.
        val activityIntent = Intent()
            .setAction(Intent.ACTION_VIEW)
            .addCategory(Intent.CATEGORY_BROWSABLE)
            .setData(Uri.fromParts("http", "", null))

        // Get all apps that can handle VIEW intents.
        val resolvedActivityList =
            pm.queryIntentActivities(activityIntent, PackageManager.MATCH_ALL)

        val packagesSupportingCustomTabs: ArrayList<ResolveInfo> = ArrayList()
        for (info in resolvedActivityList) {
            val serviceIntent = Intent()
            serviceIntent.action = "android.support.customtabs.action.CustomTabsService"
            serviceIntent.setPackage(info.activityInfo.packageName)
            // A non-null service resolution means this package implements the Custom Tabs service
            // action.
            if (pm.resolveService(serviceIntent, 0) != null) {
                packagesSupportingCustomTabs.add(info)
            }
        }

        val defaultViewHandlerInfo: ResolveInfo? = pm.resolveActivity(activityIntent, PackageManager.MATCH_DEFAULT_ONLY)

        val tabsPackages = ArrayList<ResolveInfo>()
        val otherPackages = ArrayList<ResolveInfo>()

        for (info: ResolveInfo in packagesSupportingCustomTabs) {
            val infoPackageName = info.activityInfo.packageName
            val viewHandlerPackageName = defaultViewHandlerInfo?.activityInfo?.packageName
            if (infoPackageName == viewHandlerPackageName) {
                tabsPackages.add(info)
            } else {
                otherPackages.add(info)
            }
        }

        // Returns only the default handler when it supports tabs, otherwise every other supporting
        // package in query order.
        return tabsPackages.ifEmpty {
            otherPackages
        }
    }

    /**
     * Silent login with the stored refresh token. With no token it fails at once, telling the
     * listener only when triggerListenerAtAutoLoginFailure is set. Otherwise refreshService runs
     * the refresh: success is always reported, failure only under the same flag.
     */
    override fun autoLogin(
        listener: OnFinishListener?,
        triggerListenerAtAutoLoginFailure: Boolean
    ) {
        val refreshToken = Sync.get("oauth_refresh_token", "") as String
        if (refreshToken.isBlank()) {
            if (listener != null && triggerListenerAtAutoLoginFailure) {
                listener.onFinish(false)
            }
            return
        }

        try {
            refreshService.synchronizedRefresh {
                if (it == true) {
                    listener?.onFinish(true)
                } else {
                    // Trigger the given listener, since there was a failure
                    if (triggerListenerAtAutoLoginFailure) {
                        listener?.onFinish(false)
                    }
                }
            }
        } catch (e: RuntimeException) {
            onFinishListener?.onFinish(false)
        }
    }

    /**
     * True when the stored OAuth access-token expiry has passed or isEbAccessTokenExpired reports
     * true.
     */
    override fun needsRefresh(): Boolean {
        return isOAuthAccessTokenExpired() || isEbAccessTokenExpired()
    }

    /**
     * setTokens stores the expiry in epoch milliseconds. A missing value reads as 0, and setTokens
     * writes 0 when the response had no expiresIn, so both cases count as expired.
     */
    protected open fun isOAuthAccessTokenExpired(): Boolean {
        val tokenExpiry = Sync.get(
            "oauth_access_token_expires", 0L) as Long

        return tokenExpiry < System.currentTimeMillis()
    }

    /**
     * Builds a fresh request, with a new nonce and PKCE pair, and shows the web dialog on the UI
     * thread; if the activity is gone, nothing is shown.
     */
    protected open fun launchWebview(service: OAuth20Service) {
        val request = buildOktaRequest(service)

        Util.runOnUiThread {
            activity.get()?.let { activity ->
                val webLoginDialog = OAuthWebLoginDialog(activity, request.authorizationUrl,
                    getWebDialogLoginListener(request, service)
                )

                this@OktaAttendeeApi.webLoginDialog = WeakReference(webLoginDialog)
                webLoginDialog.show()
            }
        }
    }

    /**
     * Stores the request and service in companion fields, which outlive this instance and are
     * visible to other classes, then starts BrowserAuthenticationActivity with the chosen browser
     * package.
     */
    protected open fun launchExternalBrowser(activity: Activity, service: OAuth20Service, browserPackageName: String) {
        externalBrowserRequest = buildOktaRequest(service)
        externalService = service

        val browserIntent = Intent(activity, BrowserAuthenticationActivity::class.java)
        browserIntent.putExtra(INTENT_EXTERNAL_BROWSER_PACKAGE_NAME, browserPackageName)
        // Starts from the activity held in the weak reference, which doOAuthWebLogin set from the
        // same argument.
        activity.let { this.activity.get()?.startActivity(browserIntent) }
    }

    /**
     * Builds the authorization URL with nonce, PKCE and the shared state. Unless existingNonce is
     * given, a nonce is made only when the response type contains token or the scope contains
     * openid. For example, response type code with scope "openid profile" gets a nonce, but code
     * with "profile" gets none.
     */
    protected open fun buildOktaRequest(service: OAuth20Service, existingNonce: String? = null): OktaRequest {
        val nonce =
            if (existingNonce != null) {
                existingNonce
            } else {
                val responseType = service.responseType
                if (responseType.contains("token") || service.defaultScope.contains("openid")) {
                    OAuthNonce().getNewNonce()
                } else {
                    null
                }
            }

        val additionalParams = getAdditionalParams()
        val extendedAdditionalParams = additionalParams?.toMutableMap() ?: mutableMapOf()

        // The nonce travels as an extra authorization parameter; the request also keeps it for the
        // later id_token check.
        nonce?.let {
            extendedAdditionalParams["nonce"] = it
        }

        // PKCE is used only when authWithPKCE is configured; the same pair is kept in the returned
        // request so the token exchange can send its verifier.
        val pkce = if (oktaConfig.authWithPKCE()) {
            PKCEService().generatePKCE()
        } else {
            null
        }

        return OktaRequest(
            service.createAuthorizationUrlBuilder()
                .additionalParams(extendedAdditionalParams)
                .pkce(pkce)
                .state(oauthState)
                .build(),
            nonce,
            pkce
        )
    }

    /**
     * Returns a listener bound to one request. The request is replaced when the b2c
     * forgot-password flow rebuilds the URL, so the later exchange uses the new PKCE verifier
     * while keeping the nonce.
     */
    protected open fun getWebDialogLoginListener(oktaRequest: OktaRequest, service: OAuth20Service): WebLoginDialog.Listener {
        return object : WebLoginDialog.Listener {

            var request = oktaRequest
            /**
             * Tracks whether the current redirect is being taken over; handleRedirect returns its
             * value.
             */
            var handledRedirect: Boolean = false

            override fun wantsHtml(view: WebView, url: String): Boolean = false

            override fun handleHtml(html: String): Boolean = false

            override fun handleRedirect(view: WebView, url: String): Boolean {
                // The flag toggles: it becomes true only for a callback URL while it was false, so
                // a further callback redirect while it is still true sets it back to false and is
                // not processed twice.
                val callback = service.callback

                // mark the redirect if it is from the appropriate url
                handledRedirect = !handledRedirect && url.startsWith(callback)

                // check whether to close the web view, if there wants to be an explicit
                // cancel url handler
                if (shouldCancel(url)) {
                    // Cancel and error URLs are returned as handled, so the dialog does not
                    // proceed with them.
                    handledRedirect = true

                    // shouldReAttempt is false here, so only a subclass can make a cancel restart
                    // the login.
                    if (shouldReAttempt()) {
                        restartAuth()
                    } else {
                        // close without executing the redirect: the provider's refusal is a failure, a cancel url a cancel
                        onFinishWebLoginDialog(if (isAuthErrorRedirect(url)) false else null)
                    }
                } else if (handledRedirect) {
                    // if handled redirect, already handled, now if it was a password expired we have to do a redirect for b2c, else we extract the code
                    if (oktaHelper.isB2cFlow() && receivedForgotPasswordCallbackResponse(url)) {
                        // b2c forgot password callback: restart the request with the forgot password policy
                        handledRedirect = false // reset flag
                        // Switches policy, rebuilds the URL with the same nonce but a new PKCE
                        // pair, and reloads it in the same WebView; the flag reset lets the next
                        // callback be handled.
                        oktaHelper.setOauthPolicy(oktaConfig.b2cForgotPwPolicy()) // change for the forgot password flow
                        request = buildOktaRequest(service, request.nonce)
                        view.loadUrl(request.authorizationUrl)
                    } else {
                        // stop the WebView before requesting the token
                        view.stopLoading()
                        // retrieveAccessToken picks the code exchange or the implicit path from
                        // the response type.
                        retrieveAccessToken(request, service, url)
                    }
                }

                return handledRedirect
            }

            /**
             * On a network failure, Try again restarts the whole login, while Cancel finishes with
             * null, which listeners take as a cancel.
             */
            override fun onFailed(view: WebView, errorCode: Int, description: String, failingUrl: String) {
                AlertDialog.Builder(activity.get())
                    .setMessage(com.selbero.azimov.R.string.login_network_error)
                    .setPositiveButton(com.selbero.azimov.R.string.login_try_again) { dialog, which ->
                        restartAuth()
                    }
                    .setNegativeButton(android.R.string.cancel) { dialog, which ->
                        onFinishWebLoginDialog(null) // onFinish(null) -> login cancelled
                    }
                    .setCancelable(false)
                    .show()
            }

            /**
             * Dismissal by the user follows the same rule as a cancel URL.
             */
            override fun onCancelled() {
                if (shouldReAttempt()) {
                    restartAuth()
                } else {
                    // close without executing the redirect
                    onFinishWebLoginDialog(null) // onFinish(null) -> login cancelled
                }
            }
        }
    }

    /**
     * A response type containing code takes the exchange path; for example, "code id_token" is
     * exchanged and "id_token token" is read from the URL.
     */
    open fun retrieveAccessToken(request: OktaRequest, service: OAuth20Service, responseUrl: String) {
        val isCodeResponse = service.responseType.contains("code")

        return if (isCodeResponse) {
            // code response, need to get access token via service.getAccessToken()
            requestAccessToken(request, service, responseUrl)
        } else {
            // access token response i.e. implicit grant, just extract from the url
            extractAccessToken(request, responseUrl)
        }
    }

    /**
     * Code exchange. The callback URL must yield an authorization whose state equals oauthState;
     * otherwise the error popup shows and the login finishes as failed. A missing code fails the
     * same way.
     */
    protected open fun requestAccessToken(request: OktaRequest, service: OAuth20Service, responseUrl: String) {
        val authorization = getAuthorization(service, responseUrl)
        if (authorization == null || !isValidAuthorization(authorization)) {
            webLoginRedirectError(service, responseUrl)

            // onFinishWebLoginDialog(false) -> login error
            onFinishWebLoginDialog(false)

            return
        }

        val code = authorization.code

        if (code == null) {
            failureMessage()
            onFinishWebLoginDialog(false)

            return
        }

        // The loading dialog shown here is dismissed by onFinishWebLoginDialog on every finish
        // path below.
        showLoadingDialog()

        // The exchange sends the PKCE verifier, or null when PKCE is off; any exception shows the
        // error popup and the invalid-login dialog.
        coroutineScope.launch {
            val token = try {
                // Token exchange runs on the IO dispatcher
                withContext(Dispatchers.IO) {
                    val params = AccessTokenRequestParams.create(code)
                    params.pkceCodeVerifier(request.pkce?.codeVerifier)
                    service.getAccessToken(params)
                }
            } catch (e: Exception) {
                webLoginRedirectError(service, responseUrl)
                onFinishWithError(e)
                return@launch
            }

            // getTokenFromResponse runs before setTokens, so a failed nonce check stores no tokens
            // and finishes as failed.
            token?.let {
                try {
                    val finalToken = getTokenFromResponse(request, token)
                    setTokens(request, token)
                    authorizeInProxyAPI("", finalToken)
                } catch (e: JwtVerificationException) {
                    webLoginRedirectError(service, responseUrl)
                    onFinishWebLoginDialog(false)
                }
            }
        }
    }

    /**
     * Chooses the token sent to the proxy. With useAccessToken configured, it is the access token.
     * Otherwise it is the id_token from the raw JSON, after its nonce claim is compared with the
     * request's nonce when a request is given; a mismatch throws. A raw response that is not JSON,
     * or has no id_token, falls back to the access token.
     */
    @Throws(JwtVerificationException::class)
    open fun getTokenFromResponse(request: OktaRequest?, response: OAuth2AccessToken): String {
        if (oktaConfig.useAccessToken()) {
            return response.accessToken
        }

        return try {
            val rawResponse = JSONObject(response.rawResponse)
            val idToken: String = rawResponse.getString("id_token")

            // in this case, we DO need to verify the nonce
            if (request != null) {
                if (!nonceIsValid(idToken, request.nonce)) {
                    throw JwtVerificationException("Failed to validate nonce")
                }
            }
            idToken
        } catch (e: JwtVerificationException) {
            Log.e(TAG, e.message)
            throw e
        } catch (e: JSONException) {
            // the id_token was not returned, fall back to the access token
            response.accessToken
        }
    }

    /**
     * Logs into the proxy, here with an empty username and the OAuth token as password. On
     * success, the returned user id and token go to Sync and authorizeInXomoAPI runs; its result
     * finishes the login, showing the message with a retry when isLoginRequired. On proxy failure,
     * tokens are cleared and the login fails. The optional callback gets the same success value.
     */
    fun authorizeInProxyAPI(
        username: String,
        password: String,
        eventbaseAuthOnFinishListener: ((Boolean) -> Unit)? = null
    ) {
        doLoginWithExternalAuth(context, username, password, object : AttendeeApiWithExternalAuth.OnLoginWithExternalAuthFinishListener {
            override fun onFinish(success: Boolean, userId: String, userToken: String) {
                if (success) {
                    // Save user ID
                    Sync.put("external_user_id", userId)

                    // Save user token
                    Sync.put("external_token", userToken)

                    // after the proxy is authenticated, authorize against the app API
                    authorizeInXomoAPI { success, message ->
                        if (isLoginRequired) {
                            onFinishWebLoginDialog(success, showErrorDialog = true, message)
                        } else {
                            onFinishWebLoginDialog(success)
                        }
                        eventbaseAuthOnFinishListener?.invoke(success)
                    }
                } else {
                    clearTokens()
                    onFinishWebLoginDialog(false)
                    eventbaseAuthOnFinishListener?.invoke(false)
                }
            }
        })
    }

    /**
     * Shows a non-cancelable loading fragment on the UI thread. An IllegalStateException from
     * show, as after the activity saved its state, is only logged, and the reference is still
     * kept.
     */
    protected open fun showLoadingDialog() {
        Util.runOnUiThread {
            val activity = activity.get() ?: return@runOnUiThread
            val loadingFragment = DialogController.getLoadingDialogFragment(
                activity.getString(com.selbero.azimov.R.string.loading), 0
            )
            loadingFragment.isCancelable = false
            try {
                loadingFragment.show(activity.supportFragmentManager, null)
            } catch (e: IllegalStateException) {
                Log.d(TAG, e.message)
            }
            progressDialog = WeakReference(loadingFragment)
        }
    }

    /**
     * Dismisses only when the fragment is attached and the activity is not finishing, allowing
     * state loss. Without an activity it returns before clearing the reference.
     */
    protected open fun dismissLoadingDialog() {
        Util.runOnUiThread {
            // Dismiss the progress dialog
            val activity = activity.get() ?: return@runOnUiThread

            with (progressDialog.get()) {
                if (this != null && isAdded && !activity.isFinishing) {
                    dismissAllowingStateLoss()
                }
            }

            progressDialog.clear()
        }
    }

    /**
     * Hook for subclasses; here it shows only the generic popup.
     */
    protected open fun webLoginRedirectError(service: OAuth20Service, url: String) {
      failureMessage()
    }

    /**
     * Removing all WebView cookies makes the next web login start without the previous provider
     * session.
     */
    protected open fun clearCookies() {
        // Clear cookies
        CookieManager.getInstance().removeAllCookies(null)
    }

    /**
     * Implicit flow: tokens are read from the callback URL fragment. An OAuthException shows the
     * invalid-login dialog and finishes as failed; otherwise the rest runs in the coroutine scope.
     */
    protected open fun extractAccessToken(request: OktaRequest, responseUrl: String) {
        val token = try {
            fragmentTokenExtractor.extract(responseUrl)
        } catch (e: OAuthException) {
            onFinishWithError(e)
            return
        }

        coroutineScope.launch {
            retrieveUserId(request, token)
        }
    }

    /**
     * Casts the token to OpenIdOAuth2AccessToken. The id from ssoIdExtractor is stored as
     * oauth_id_token. setTokens then runs and writes oauth_id_token again from the token when it
     * carries one. The raw id token is what goes to the proxy, and verification or OAuth errors
     * finish as failed.
     */
    protected open fun retrieveUserId(oktaRequest: OktaRequest, accessToken: OAuth2AccessToken) {
        // We're really only interested in `id_token` here.
        val idToken = (accessToken as OpenIdOAuth2AccessToken).openIdToken

        try {
            val ssoId = ssoIdExtractor.extract(oktaRequest, accessToken)
            Sync.put("oauth_id_token", ssoId)

            setTokens(oktaRequest, accessToken)
            authorizeInProxyAPI("", idToken)
        } catch (e: JwtVerificationException) {
            Log.e(TAG, e.message)
            onFinishWithError(e)
        } catch (e: OktaOAuthException) {
            onFinishWithError(e)
        }
    }

    /**
     * Stores the access token, the refresh token when present, and the absolute expiry in ms. For
     * example, expiresIn 3600 at time T gives T + 3,600,000, while a missing expiresIn gives 0. An
     * earlier refresh token stays when the response has none.
     */
    open fun setTokens(request: OktaRequest?, response: OAuth2AccessToken) {
        val expiration = response.expiresIn?.let({ expiresIn -> System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(expiresIn.toLong()) }) ?: 0L

        // Store the tokens and the access token expiry
        Sync.put("oauth_access_token", response.accessToken)
        // When the response is not OpenID, the id token comes from the raw JSON; a missing
        // id_token is logged and leaves the previous stored value.
        response.refreshToken?.let { Sync.put("oauth_refresh_token", it) }
        Sync.put("oauth_access_token_expires", expiration)

        try {
            if (response is OpenIdOAuth2AccessToken && response.openIdToken != null) {
                Sync.put("oauth_id_token", response.openIdToken)
                Sync.put("oauth_id_token_expires", getOAuthIdTokenExpiry(response.openIdToken))
            } else {
                val rawResponse = JSONObject(response.rawResponse)
                Sync.put("oauth_id_token", rawResponse.getString("id_token"))
            }
        } catch (e: JSONException) {
            Log.d(TAG, "Failed to extract and save ID token from response.")
        }

    }

    /**
     * Reads the exp claim of a JWT payload and converts seconds to ms; for example, exp 1700000000
     * gives 1700000000000. Fewer than three dot-separated parts gives null, as does bad Base64 or
     * a missing exp.
     */
    open fun getOAuthIdTokenExpiry(idToken: String): Long? {
        return try {
            val parts = idToken.split(*charArrayOf('.'))
            if (parts.size < 3) return null
            val decodedPayload = String(Base64.decode(parts[1], Base64.URL_SAFE), Charsets.UTF_8)
            val expSeconds = JSONObject(decodedPayload).getLong("exp")
            TimeUnit.SECONDS.toMillis(expSeconds)
        } catch (e: Exception) {
            Log.w(TAG, "getOAuthIdTokenExpiry failed to parse exp claim from token")
            null
        }
    }

    /**
     * Shows the configured invalid-login alert on the UI thread, whose button only closes it, then
     * finishes the login as failed.
     */
    protected open fun onFinishWithError(e: Throwable) {
        Util.runOnUiThread {
            // Alert the user to the invalid login
            AlertDialog.Builder(activity.get())
                    .setTitle(oktaConfig.invalidLoginTitle())
                    .setMessage(oktaConfig.invalidLoginMessage())
                    .setNeutralButton(oktaConfig.invalidLoginButton()) { _, _ ->

                    }
                    .create()
                    .show()
        }

        Log.d(TAG, e.message)

        // onFinishWebLoginDialog(false) -> login error
        onFinishWebLoginDialog(false)
    }

    /**
     * Single exit for every login outcome: true for success, false for failure, null for a cancel.
     * Synchronized, so concurrent finishes run one at a time.
     */
    @Synchronized
    open fun onFinishWebLoginDialog(success: Boolean?, showErrorDialog: Boolean = false, message: String? = "") {
        isWebDialogOpen = false

        dismissLoadingDialog()

        clearCookies()

        // Listeners get the value before clean-up. On failure or cancel they stay registered, so a
        // restart reports to them again, and all stored credentials are wiped. With
        // showErrorDialog and a non-empty message, an alert offers restartAuth.
        onFinishListeners.forEach { listener -> listener.onFinish(success) }

        if (success == true) {
            onFinishListeners.clear()
        } else {
            if (showErrorDialog) {
                if (!message.isNullOrEmpty()) {
                    Util.runOnUiThread {
                        AlertDialog.Builder(activity.get())
                            .setMessage(message)
                            .setPositiveButton(com.selbero.azimov.R.string.ok) { _, _ ->
                                restartAuth()
                            }
                            .setCancelable(false)
                            .create()
                            .show()
                    }
                }
            }
            clearInfo()
        }
    }

    /**
     * Wipes local tokens, cookies and stored credentials before the superclass logout.
     */
    override fun logout() {
        clearInfo()
        super.logout()
    }

    /**
     * Compares the nonce claim of the JWT payload with the expected value; fewer than three parts
     * returns false. Bad Base64 is logged and a fallback payload is parsed instead. A payload
     * without a nonce throws JSONException to the caller, and getTokenFromResponse catches it.
     */
    @Throws(JSONException::class)
    fun nonceIsValid(idToken: String, nonce: String?): Boolean {
        val segments = idToken.split(*charArrayOf('.'))
        if (segments.size < 3) {
            // return early
            return false
        }

        val secondSegment = segments[1]
        val decoded = try {
            // decode to byte array
            val decodedBytes = Base64.decode(secondSegment, Base64.URL_SAFE)
            // turn byte array to String using UTF-8
            String(decodedBytes, Charsets.UTF_8)
        } catch (e: IllegalArgumentException) {
            Log.e(TAG, e.message)
            "{\"nonce\":\"\"}"
        }

        val nonceValue = JSONObject(decoded).getString("nonce")

        return nonceValue == nonce
    }

    /**
     * Removes the OAuth tokens and the proxy user id and token from Sync, plus the refresh key
     * stored under the Sync prefix.
     */
    protected open fun clearTokens() {
        Sync.remove("oauth_access_token")
        Sync.remove("oauth_refresh_token")
        Sync.remove("oauth_access_token_expires")
        Sync.remove("oauth_id_token")

        Sync.remove("external_user_id")
        Sync.remove("external_token")

        Sync.remove("Sync_refresh_token")
    }

    /**
     * Only URLs starting with the service callback are parsed; any other URL yields null, which
     * requestAccessToken treats as failure.
     */
    protected open fun getAuthorization(
        service: OAuth20Service,
        url: String
    ): OAuth2Authorization? {
        val callback = service.callback

        return if (url.startsWith(callback)) service.extractAuthorization(url) else null
    }

    /**
     * Rejects a callback whose state differs from this instance's oauthState, a missing state
     * included.
     */
    protected open fun isValidAuthorization(authorization: OAuth2Authorization): Boolean {
        return oauthState == authorization.state
    }

    /**
     * The default text comes from settings; it is shown as a popup on the UI thread.
     */
    protected open fun failureMessage(message: String = settings.loginErrorMessage()) {
        Util.runOnUiThread {
            AlertUtil.getPopupAlert()
                    .text(message)
                    .show()
        }
    }

    /**
     * Cancels when the URL contains the configured cancel URL, or when it is an error redirect to
     * the callback that is not the forgot-password response; && binds tighter than ||. For
     * example, callback?error=access_denied cancels, but an error whose error_description contains
     * FORGOT_PASSWORD_POLICY_ERROR_CODE does not.
     */
    protected open fun shouldCancel(url: String): Boolean {
        val cancelUrl: String? = settings.cancelUrl()

        return (!cancelUrl.isNullOrBlank() && url.contains(cancelUrl)) || isAuthErrorRedirect(url) && !receivedForgotPasswordCallbackResponse(url)
    }

    /**
     * Case-insensitive prefix check against the callback, plus the text error anywhere in the URL;
     * a null callback makes the prefix empty, so any URL containing error matches.
     */
    protected open fun isAuthErrorRedirect(url: String): Boolean {
        val callbackUrl: String? = settings.callbackUrl()
        return url.startsWith(callbackUrl ?: "", true) && url.contains("error")
    }

    /**
     * Looks only at the error_description query parameter; a URL without it gives false.
     */
    fun receivedForgotPasswordCallbackResponse(url: String): Boolean {
        val uri = Uri.parse(url)
        val queryResponse = uri.getQueryParameter("error_description") ?: ""
        return queryResponse.contains(FORGOT_PASSWORD_POLICY_ERROR_CODE)
    }

    /**
     * Builds the service used on restarts through EBOAuthServiceBuilder and getApi(), whereas
     * authenticate constructs OktaOAuth20Service directly.
     */
    protected open fun buildOauth20Service(): OAuth20Service {
        return EBOAuthServiceBuilder(settings).build(getApi())
    }

    /**
     * Clears the open flag and all stored credentials, then starts a new login with a fresh
     * service if the activity still exists and is not finishing.
     */
    protected open fun restartAuth() {
        isWebDialogOpen = false

        clearInfo()

        activity.get()?.let {
            if (!it.isFinishing) {
                doOAuthWebLogin(it, buildOauth20Service())
            }
        }
    }

    /**
     * Removes tokens, the AttendeeApi instance, cookies and the stored username and password.
     */
    protected open fun clearInfo() {
        clearTokens()
        AttendeeApi.clearInstance()
        clearCookies()
        clearUsernamePassword()
    }

    /**
     * Hook: false here, so cancels and dismissals end the login instead of restarting it.
     */
    protected open fun shouldReAttempt(): Boolean = false


    companion object {
        private const val TAG = "OktaAttendeeApi"
        const val INTENT_EXTERNAL_BROWSER_PACKAGE_NAME = "external_browser_package_name"
        const val FORGOT_PASSWORD_POLICY_ERROR_CODE = "AADB2C90118"
        /**
         * Static fields that outlive this instance; launchExternalBrowser sets them before
         * BrowserAuthenticationActivity starts, and nothing here clears them.
         */
        var externalBrowserRequest: OktaRequest? = null
        var externalService: OAuth20Service? = null
    }
}
