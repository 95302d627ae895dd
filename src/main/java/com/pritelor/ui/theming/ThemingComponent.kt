package com.pritelor.ui.theming

import android.content.Context
import com.pritelor.core.AppComponent
import com.pritelor.core.model.Product

/**
 * The event's theme for the compose screens.
 */
class ThemingComponent(private val context: Context, private val product: Product) : AppComponent {

    val themeResolver: ThemeResolver by lazy { ThemeResolver() }
}
