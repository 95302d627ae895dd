package com.pritelor.ui.theming.config

import android.content.Context

/**
 * The app's theming settings, read through the context it is made with; the feature configs that
 * theme their screens take it.
 */
open class ThemingConfig(protected val context: Context)
