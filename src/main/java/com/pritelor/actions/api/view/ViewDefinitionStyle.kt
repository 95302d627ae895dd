package com.pritelor.actions.api.view

import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes

/**
 * How a standard action looks: its icon and label, an icon tint (null: the theme's action colour),
 * whether the label shows the selected colour, whether it can be tapped, and whether it is offered
 * to accessibility services.
 */
data class ViewDefinitionStyle(
    @DrawableRes val iconResId: Int,
    val string: String,
    @ColorInt val iconTintColor: Int? = null,
    val stringSelected: Boolean = false,
    val enabled: Boolean = true,
    val isAccessibilityActionEnabled: Boolean = true,
)
