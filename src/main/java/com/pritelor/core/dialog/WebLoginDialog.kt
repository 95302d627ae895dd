package com.pritelor.core.dialog

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import org.json.JSONArray

/**
 * A full-screen dialog that shows a sign-in page in a WebView and hands what the page does to its
 * [Listener]: each URL it goes to (a handled redirect closes the dialog), the HTML of the pages the
 * listener asks for, a failed load (closes it) and the user cancelling.
 */
open class WebLoginDialog(
    context: Context,
    protected val url: String,
    protected val listener: Listener
) : Dialog(context, android.R.style.Theme_DeviceDefault_Light_NoActionBar) {

    interface Listener {
        fun wantsHtml(view: WebView, url: String): Boolean
        fun handleHtml(html: String): Boolean
        fun handleRedirect(view: WebView, url: String): Boolean
        fun onFailed(view: WebView, errorCode: Int, description: String, failingUrl: String)
        fun onCancelled()
    }

    lateinit var webView: WebView
        protected set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        webView = WebView(context)
        setupWebView(webView)
        setContentView(webView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        setOnCancelListener { listener.onCancelled() }
        webView.loadUrl(url)
    }

    @SuppressLint("SetJavaScriptEnabled")
    protected open fun setupWebView(webView: WebView) {
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = object : WebViewClient() {

            @Deprecated("Deprecated in Java")
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                val handled = listener.handleRedirect(view, url)
                if (handled) dismiss()
                return handled
            }

            override fun onPageFinished(view: WebView, url: String) {
                if (!listener.wantsHtml(view, url)) return
                view.evaluateJavascript("document.documentElement.outerHTML") { result ->
                    // the script's answer is a JSON string
                    val html = runCatching { JSONArray("[$result]").getString(0) }.getOrDefault(result ?: "")
                    if (listener.handleHtml(html)) dismiss()
                }
            }

            @Deprecated("Deprecated in Java")
            override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
                dismiss()
                listener.onFailed(view, errorCode, description, failingUrl)
            }
        }
    }
}
