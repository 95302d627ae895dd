package com.pritelor.okta

import android.app.Activity
import android.webkit.WebView
import com.pritelor.core.dialog.WebLoginDialog

/**
 * The in-app sign-in at the OAuth provider: its authorize page in a [WebLoginDialog], with the DOM
 * storage the provider's sign-in pages use.
 */
class OAuthWebLoginDialog(
    activity: Activity,
    authorizationUrl: String,
    listener: Listener
) : WebLoginDialog(activity, authorizationUrl, listener) {

    override fun setupWebView(webView: WebView) {
        super.setupWebView(webView)
        webView.settings.domStorageEnabled = true
    }
}
