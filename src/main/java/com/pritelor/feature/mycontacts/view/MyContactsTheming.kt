package com.pritelor.feature.mycontacts.view

import androidx.compose.ui.graphics.Color

/**
 * The My Contacts colours, resolved from the Connect theme by [MyContactsScreenState]; a colour
 * not given stays unspecified, so the composable's default applies.
 */
data class MyContactsTheming(
    val ownItemBackgroundColor: Color = Color.Unspecified,
    val ownItemBorderColor: Color = Color.Unspecified,
    val selectorBackgroundColor: Color = Color.Unspecified,
    val selectorSelectedTextColor: Color = Color.Unspecified,
    val selectorUnselectedTextColor: Color = Color.Unspecified,
    val selectorSelectedBackgroundColor: Color = Color.Unspecified,
    val emptyMessageTextColor: Color = Color.Unspecified,
    val itemTitleTextColor: Color = Color.Unspecified,
    val itemSubtitleTextColor: Color = Color.Unspecified,
    val itemDividerColor: Color = Color.Unspecified,
    val acceptButtonBackgroundColor: Color = Color.Unspecified,
    val acceptButtonTextColor: Color = Color.Unspecified,
    val declineButtonBackgroundColor: Color = Color.Unspecified,
    val declineButtonTextColor: Color = Color.Unspecified,
)
