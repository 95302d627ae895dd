/*
 * Builds the scanner's colours and strings from the theme and semantics once, when the state is
 * constructed. rememberScannerScreenState keeps that single instance across recompositions.
 */
package com.pritelor.feature.scanner.view

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import com.pritelor.feature.common.CommonScreenState
import com.pritelor.feature.common.ConnectSemantics
import com.pritelor.feature.theme.ConnectTheme
import com.pritelor.mediastream.feature.view.util.parseIntColor

class ScannerScreenState(
    theme: ConnectTheme,
    semantics: ConnectSemantics,
) : CommonScreenState(theme, semantics) {
    /**
     * Colours are converted to Compose Color once here, so later changes to the theme are not
     * picked up by this instance.
     */
    val scannerTheming =
        ScannerTheming(
            scannerTitleColor = Color.parseIntColor(theme.scannerTitleColor),
            scannerConfirmationColor = Color.parseIntColor(theme.scannerConfirmationColor),
        )

    /**
     * Every string is read eagerly at construction, including the close button's accessibility
     * label from the shared semantics.
     */
    val scannerSemantics =
        ScannerSemantics(
            scannerTitle = semantics.scannerTitle(),
            successMessage = semantics.scannerSuccessMessage(),
            alreadyApprovedMessage = semantics.scannerAlreadyApprovedMessage(),
            pendingApprovalMessage = semantics.scannerPendingApprovalMessage(),
            viewDetailsButton = semantics.scannerViewDetailsButton(),
            displayBadgeButton = semantics.scannerDisplayBadgeButton(),
            qrValidationErrorMessage = semantics.scannerQrValidationErrorMessage(),
            closeButtonAccessibility = semantics.closeAccessibilityButton(),
        )
}

/**
 * `remember` has no keys, so passing a different theme or semantics on recomposition keeps the
 * first instance.
 */
@Composable
fun rememberScannerScreenState(
    theme: ConnectTheme,
    semantics: ConnectSemantics,
) = remember { ScannerScreenState(theme, semantics) }
