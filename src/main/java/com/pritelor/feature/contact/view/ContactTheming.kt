package com.pritelor.feature.contact.view

import androidx.compose.ui.graphics.Color

/** The contact screen's colours, resolved from the Connect theme. */
data class ContactTheming(
    val imageTextColor: Color = Color.Unspecified,
    val contactInfoCardBackgroundColor: Color = Color.Unspecified,
    val removeDialogBackgroundColor: Color = Color.Unspecified,
    val removeDialogButtonColor: Color = Color.Unspecified,
)

/** The contact screen's texts. */
data class ContactSemantics(
    val imageContentDescription: String = "",
    val positionCompanyLabel: String = "",
    val contactInformationLabel: String = "",
    val bioLabel: String = "",
    val editButton: String = "",
    val addToDeviceButton: String = "",
    val overflowContentDescription: String = "",
    val removeMenuItem: String = "",
    val removeDialogTitle: String = "",
    val removeDialogText: String = "",
    val removeDialogConfirmButton: String = "",
    val removeDialogDismissButton: String = "",
)
