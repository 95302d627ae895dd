/*
 * Drives one external-browser sign-in across the activity lifecycle. The first onResume opens the
 * pending request's URL and sets browserOpened, which survives re-creation through the saved
 * state. The provider's redirect arrives as intent data, either in onCreate or in onNewIntent. A
 * later onResume without a redirect means the user came back without answering, so the sign-in is
 * cancelled. handleAnswer clears the static request and service before acting, which means each
 * request is consumed once, and then finishes the activity.
 */
package com.pritelor.okta.activity

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.pritelor.okta.OktaAttendeeApi
import com.selbero.azimov.services.AttendeeApi

/**
 * The sign-in in the device's browser: opens the pending request's authorize URL in the browser
 * [OktaAttendeeApi] chose and, when the provider redirects back to the app, hands the answer to the
 * attendee API. Coming back without an answer cancels the sign-in.
 */
class BrowserAuthenticationActivity : Activity() {

    private var browserOpened = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        browserOpened = savedInstanceState?.getBoolean(KEY_BROWSER_OPENED) ?: false
        if (intent?.data != null) handleAnswer(intent.data)
    }

    override fun onResume() {
        super.onResume()
        // This stops onResume from acting again after handleAnswer has already run from onCreate
        // or onNewIntent.
        if (isFinishing) return
        if (!browserOpened) {
            browserOpened = true
            // With no pending request there is nothing to open, so the sign-in is ended as
            // cancelled.
            val request = OktaAttendeeApi.externalBrowserRequest ?: return handleAnswer(null)
            startActivity(
                Intent(Intent.ACTION_VIEW, Uri.parse(request.authorizationUrl))
                    .setPackage(intent.getStringExtra(OktaAttendeeApi.INTENT_EXTERNAL_BROWSER_PACKAGE_NAME))
            )
        } else {
            handleAnswer(null)
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleAnswer(intent.data)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(KEY_BROWSER_OPENED, browserOpened)
    }

    private fun handleAnswer(answer: Uri?) {
        val api = AttendeeApi.getInstance() as? OktaAttendeeApi
        val request = OktaAttendeeApi.externalBrowserRequest
        val service = OktaAttendeeApi.externalService
        // The static fields are cleared first, so any later call finds no request and can only
        // cancel.
        OktaAttendeeApi.externalBrowserRequest = null
        OktaAttendeeApi.externalService = null
        if (answer != null && request != null && service != null) {
            api?.retrieveAccessToken(request, service, answer.toString())
        } else {
            api?.onFinishWebLoginDialog(null)
        }
        finish()
    }

    companion object {
        private const val KEY_BROWSER_OPENED = "browser_opened"
    }
}
