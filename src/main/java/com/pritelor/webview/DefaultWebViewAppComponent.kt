/*
 * Gives the web view one text source, created when the component is built.
 */
package com.pritelor.webview

import android.content.Context
import com.pritelor.core.model.Product

class DefaultWebViewAppComponent(private val context: Context, private val product: Product) : WebViewAppComponent {

    override val semantics: WebViewSemantics = WebViewSemantics()
}
