/*
 * Supplies the web view screen with CustomWebViewFragment in place of the base component's
 * fragment.
 */
package com.galnevel.cestech

import androidx.fragment.app.Fragment
import com.pritelor.core.model.Product
import com.pritelor.webview.WebViewScreenComponent

class CustomWebViewScreenComponent(override val product: Product) : WebViewScreenComponent(product) {

    /**
     * Each read of this getter creates a new fragment instance.
     */
    override val fragment: Fragment
        get() = CustomWebViewFragment()
}
