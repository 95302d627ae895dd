package com.brabevel.core.map.views.info

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import com.brabevel.DialogFullScreenWebViewBinding
import com.brabevel.core.R

/**
 * A full-screen dialog showing the page at [url] (the widget's info and privacy pages) in a web
 * view, with a close button and a spinner while a page loads. Back goes back in the page history
 * first and closes the dialog when there is none.
 */
class FullScreenWebViewDialog(
    context: Context,
    private val url: String
) : Dialog(context, android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen) {

    private val binding = DialogFullScreenWebViewBinding.inflate(layoutInflater)
    private val webView: WebView = binding.root.findViewById(R.id.webView)!!

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        binding.closeButton.setOnClickListener { dismiss() }
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                binding.progressBar.visibility = View.VISIBLE
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                binding.progressBar.visibility = View.GONE
            }
        }
        webView.loadUrl(url)
    }

    @Deprecated("Dialog.onBackPressed is deprecated; kept for the dialog's back key.")
    override fun onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            @Suppress("DEPRECATION")
            super.onBackPressed()
        }
    }

    override fun dismiss() {
        webView.stopLoading()
        super.dismiss()
    }
}
