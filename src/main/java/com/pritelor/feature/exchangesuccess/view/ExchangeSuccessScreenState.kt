/*
 * Resolves the exchange success screen's colours and texts once for each theme and semantics pair,
 * on top of the common screen state built from the same two objects.
 * rememberExchangeSuccessScreenState keeps one instance across recompositions.
 */
package com.pritelor.feature.exchangesuccess.view

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import com.pritelor.feature.common.CommonScreenState
import com.pritelor.feature.common.ConnectSemantics
import com.pritelor.feature.theme.ConnectTheme
import com.pritelor.mediastream.feature.view.util.parseIntColor

/** The exchange success screen's theme and texts resolved once from the Connect theme and semantics. */
class ExchangeSuccessScreenState(
    theme: ConnectTheme,
    semantics: ConnectSemantics
) : CommonScreenState(theme, semantics) {
    /**
     * The theme's colour values are parsed here, at construction, so recompositions reuse the
     * parsed Colors.
     */
    val exchangeSuccessTheming = ExchangeSuccessTheming(
        connectionLineColor = Color.parseIntColor(theme.exchangeSuccessConnectionLineColor),
        successMessageColor = Color.parseIntColor(theme.exchangeSuccessMessageColor),
        closeIconColor = Color.parseIntColor(theme.exchangeSuccessCloseIconColor),
    )

    val exchangeSuccessSemantics = ExchangeSuccessSemantics(
        successMessage = semantics.exchangeSuccessMessage(),
        contactDetailsButton = semantics.exchangeSuccessContactDetailsButton(),
        allContactsButton = semantics.exchangeSuccessAllContactsButton(),
        scanBadgeButton = semantics.exchangeSuccessScanBadgeButton(),
    )
}

/**
 * Keyed on both arguments: a different theme or semantics instance builds a new state, while the
 * same instances return the remembered one.
 */
@Composable
fun rememberExchangeSuccessScreenState(
    connectTheme: ConnectTheme,
    connectSemantics: ConnectSemantics
): ExchangeSuccessScreenState = remember(connectTheme, connectSemantics) {
    ExchangeSuccessScreenState(connectTheme, connectSemantics)
}
