/*
 * Builds the contact screen's colours and texts from the Connect theme and semantics. It keeps the
 * coroutine scope that the screen's work runs in. A composable remember wrapper builds it and
 * keeps one instance across recompositions.
 */
package com.pritelor.feature.contact.view

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import com.pritelor.feature.common.CommonScreenState
import com.pritelor.feature.common.ConnectSemantics
import com.pritelor.feature.theme.ConnectTheme
import com.pritelor.mediastream.feature.view.util.parseIntColor
import kotlinx.coroutines.CoroutineScope

/** The contact screen's theme and texts resolved once from the Connect theme and semantics. */
class ContactScreenState(
    theme: ConnectTheme,
    semantics: ConnectSemantics,
    val coroutineScope: CoroutineScope,
) : CommonScreenState(theme, semantics) {
    /**
     * Each theme colour string is parsed once, when the state is built. A theme change shows only
     * through a new state instance.
     */
    val contactTheming = ContactTheming(
        imageTextColor = Color.parseIntColor(theme.contactImageTextColor),
        contactInfoCardBackgroundColor = Color.parseIntColor(theme.contactInfoCardBackgroundColor),
        removeDialogBackgroundColor = Color.parseIntColor(theme.contactRemoveDialogBackgroundColor),
        removeDialogButtonColor = Color.parseIntColor(theme.contactRemoveDialogButtonColor),
    )

    /**
     * The image description reuses the contact form's key, contactFormImageContentDescription, so
     * both screens describe the picture with the same text.
     */
    val contactSemantics = ContactSemantics(
        imageContentDescription = semantics.contactFormImageContentDescription(),
        positionCompanyLabel = semantics.contactInfoPositionCompanyLabel(),
        contactInformationLabel = semantics.contactInfoLabel(),
        bioLabel = semantics.contactInfoBioLabel(),
        editButton = semantics.contactEditButton(),
        addToDeviceButton = semantics.contactAddToDeviceButton(),
        overflowContentDescription = semantics.contactOverflowMenuContentDescription(),
        removeMenuItem = semantics.contactRemoveMenuItem(),
        removeDialogTitle = semantics.contactRemoveDialogTitle(),
        removeDialogText = semantics.contactRemoveDialogText(),
        removeDialogConfirmButton = semantics.contactRemoveDialogConfirmButtonText(),
        removeDialogDismissButton = semantics.contactRemoveDialogDismissButtonText(),
    )
}

/**
 * remember is keyed on all three arguments. A new theme, semantics or scope builds a fresh state;
 * otherwise the same instance survives recomposition.
 */
@Composable
fun rememberContactScreenState(
    connectTheme: ConnectTheme,
    connectSemantics: ConnectSemantics,
    coroutineScope: CoroutineScope,
): ContactScreenState = remember(connectTheme, connectSemantics, coroutineScope) {
    ContactScreenState(connectTheme, connectSemantics, coroutineScope)
}
