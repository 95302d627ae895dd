package com.pritelor.webview

import com.pritelor.core.AppComponent

/**
 * Web content of the event.
 */
interface WebViewAppComponent : AppComponent {

    /** The texts of the web view's loading and error states. */
    val semantics: WebViewSemantics
}
