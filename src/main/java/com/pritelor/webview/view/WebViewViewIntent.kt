package com.pritelor.webview.view

/**
 * List of possible intents triggered from the view which the viewmodel should act on.
 */
sealed class WebViewViewIntent {

    /**
     * A null or empty targetUri is accepted here and turns into the Error state once loaded.
     */
    data class Load(val targetUri: String?): WebViewViewIntent()
}
