package com.pritelor.feature.exchangesuccess.view

import androidx.compose.ui.graphics.Color

/** The exchange success screen's colours, resolved from the Connect theme. */
data class ExchangeSuccessTheming(
    val connectionLineColor: Color = Color.Unspecified,
    val successMessageColor: Color = Color.Unspecified,
    val closeIconColor: Color = Color.Unspecified,
)

/** The exchange success screen's texts; the message may hold "{:user.name:}" for the new contact's name. */
data class ExchangeSuccessSemantics(
    val successMessage: String = "",
    val contactDetailsButton: String = "",
    val allContactsButton: String = "",
    val scanBadgeButton: String = "",
)
