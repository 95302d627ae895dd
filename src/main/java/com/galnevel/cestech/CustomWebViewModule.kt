package com.galnevel.cestech

import com.pritelor.core.ComponentBundle
import com.pritelor.core.Module
import com.pritelor.core.model.Product
import com.pritelor.screen.ScreenComponent
import com.pritelor.webview.WebViewScreenComponent

/**
 * This app's web view screen: [CustomWebViewScreenComponent] registered in place of the core module's
 * [WebViewScreenComponent] (a later module's bundle of the same class replaces the earlier one).
 */
class CustomWebViewModule(private val product: Product) : Module {

    override val identifier: String = "CustomWebView"

    override val version: String = BuildConfig.VERSION_NAME

    override fun getScreenComponents(): Array<ComponentBundle<out ScreenComponent>> = arrayOf(
        ComponentBundle(WebViewScreenComponent::class, CustomWebViewScreenComponent(product))
    )
}
