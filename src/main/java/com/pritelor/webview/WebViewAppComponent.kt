package com.pritelor.webview

import com.pritelor.core.AppComponent

/**
 * Web content of the event.
 */
interface WebViewAppComponent : AppComponent
