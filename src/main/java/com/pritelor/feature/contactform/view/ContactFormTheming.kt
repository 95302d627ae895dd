/*
 * Groups the banner, field border and field error colors for a contact form view, each defaulting
 * to transparent.
 */
package com.pritelor.feature.contactform.view

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color

/**
 * Field-by-field equality lets Compose skip unchanged theming.
 */
@Immutable
data class ContactFormTheming(
    val bannerColor: Color = Color.Transparent,
    val bannerTextColor: Color = Color.Transparent,
    val fieldBorderColor: Color = Color.Transparent,
    val fieldErrorColor: Color = Color.Transparent,
)
