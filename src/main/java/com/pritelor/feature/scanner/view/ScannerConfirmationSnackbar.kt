/*
 * Draws a scan-result banner: a rounded row holding an optional check icon, a centred message
 * column and a dismiss button. The nullable status sets the layout. A null status means success
 * and gets the themed confirmation colour and the check icon, while any non-null status turns the
 * banner gray and drops the icon. Only ScannerStatus.ALREADY_APPROVED adds a tappable details
 * link, which passes the details string back through onDetailsClicked. The private functions below
 * are previews, one per status case, and each pins the banner to the bottom of a full-height
 * column.
 */
package com.pritelor.feature.scanner.view

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Cancel
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.sp

import com.pritelor.feature.theme.MagicBadgeTheme
import com.pritelor.feature.theme.boldFontFamily
import com.pritelor.magicbadge.R

/**
 * The caller owns all behaviour. onDismiss and onDetailsClicked are only forwarded, and the banner
 * keeps no state of its own, so showing or hiding it is up to whoever composes it.
 */
@Composable
fun ScannerConfirmationSnackbar(
    scannerTheming: ScannerTheming,
    scannerSemantics: ScannerSemantics,
    message: String,
    status: ScannerStatus?,
    details: String?,
    onDismiss: () -> Unit,
    onDetailsClicked: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The clip runs before background so the fill follows the rounded corners. Swapping the two
    // would paint square corners under the clip.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(dimensionResource(id = R.dimen.scanner_confirmation_radius)))
            .background(if (status != null) Color.Gray else scannerTheming.scannerConfirmationColor)
            .padding(dimensionResource(id = R.dimen.padding_small)),
        horizontalArrangement = Arrangement.spacedBy(dimensionResource(id = R.dimen.padding_small)),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The success icon only appears when status is null, so error banners start straight with
        // the message column.
        if (status == null) {
            Icon(
                imageVector = Icons.Default.CheckCircle,
                contentDescription = null,
                modifier = Modifier.size(dimensionResource(id = R.dimen.scanner_confirmation_icon_size)),
                tint = Color.White
            )
        }
        // weight(1f) gives this column all width left after the icon and the dismiss button. The
        // message stays centred between them, and the dismiss button stays at the end even when
        // the text is long.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f)
                .padding(horizontal = dimensionResource(id = R.dimen.padding_small)),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // lineHeight matches fontSize at 18.sp, so a message that wraps keeps its lines
            // tightly packed inside the banner.
            Text(
                text = message,
                color = Color.White,
                fontSize = 18.sp,
                fontWeight = FontWeight.ExtraBold,
                fontFamily = boldFontFamily,
                textAlign = TextAlign.Center,
                lineHeight = 18.sp,
            )
            // The details link is tied to this one status. PENDING_APPROVAL and INVALID_CODE show
            // only the message, whatever details holds.
            if (status == ScannerStatus.ALREADY_APPROVED) {
                Text(
                    text = scannerSemantics.viewDetailsButton,
                    modifier = Modifier.clickable {
                        // The link stays visible when details is null, but a tap then does
                        // nothing. A non-null value is forwarded unchanged.
                        if (details != null) {
                            onDetailsClicked(details)
                        }
                    },
                    color = Color.White,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.ExtraBold,
                    fontFamily = boldFontFamily,
                    textDecoration = TextDecoration.Underline,
                    textAlign = TextAlign.Center,
                    lineHeight = 18.sp,
                )
            }
        }
        // The dismiss button uses the same size resource as the check icon, so both ends of the
        // row match in size.
        IconButton(
            modifier = Modifier.size(dimensionResource(id = R.dimen.scanner_confirmation_icon_size)),
            onClick = onDismiss,
        ) {
            Icon(
                imageVector = Icons.Default.Cancel,
                contentDescription = null,
                tint = Color.White,
            )
        }
    }
}

/**
 * Shows the success case: a null status gives the themed blue background and the check icon, with
 * no details link.
 */
@Preview(name = "Scanner Confirmation", showSystemUi = true, showBackground = true)
@Composable
private fun ScannerConfirmationSnackbarSuccessPreview() {
    MagicBadgeTheme {
        // fillMaxHeight with Arrangement.Bottom pushes the banner to the bottom of the screen,
        // where it sits in the full-system-UI preview.
        Column(
            Modifier
                .fillMaxHeight(),
            verticalArrangement = Arrangement.Bottom,
        ) {
            ScannerConfirmationSnackbar(
                scannerTheming = ScannerTheming(
                    scannerConfirmationColor = Color(0xFF03A9F4),
                ),
                scannerSemantics = ScannerSemantics(),
                message = "Approved! ticket number: 00000",
                status = null,
                details = "",
                onDismiss = { /* No-op */ },
                onDetailsClicked = {},
                modifier = Modifier.padding(dimensionResource(id = R.dimen.padding_medium)),
            )
        }
    }
}

/**
 * Shows the one case with a details link: a gray background, no check icon, and an underlined
 * details text under the message.
 */
@Preview(name = "Scanner Confirmation Already Approved Error", showSystemUi = true, showBackground = true)
@Composable
private fun ScannerConfirmationSnackbarAlreadyApprovedErrorPreview() {
    MagicBadgeTheme {
        Column(
            Modifier
                .fillMaxHeight(),
            verticalArrangement = Arrangement.Bottom,
        ) {
            ScannerConfirmationSnackbar(
                scannerTheming = ScannerTheming(
                    scannerConfirmationColor = Color(0xFF03A9F4),
                ),
                scannerSemantics = ScannerSemantics(),
                message = "Already approved ticket number: 00000",
                status = ScannerStatus.ALREADY_APPROVED,
                details = "",
                onDismiss = { /* No-op */ },
                onDetailsClicked = {},
                modifier = Modifier.padding(dimensionResource(id = R.dimen.padding_medium)),
            )
        }
    }
}

/**
 * PENDING_APPROVAL gives a gray banner with the message only. The details value here is never
 * read, because the link is not composed for this status.
 */
@Preview(name = "Scanner Confirmation Pending Approval Error", showSystemUi = true, showBackground = true)
@Composable
private fun ScannerConfirmationSnackbarPendingApprovalErrorPreview() {
    MagicBadgeTheme {
        Column(
            Modifier
                .fillMaxHeight(),
            verticalArrangement = Arrangement.Bottom,
        ) {
            ScannerConfirmationSnackbar(
                scannerTheming = ScannerTheming(
                    scannerConfirmationColor = Color(0xFF03A9F4),
                ),
                scannerSemantics = ScannerSemantics(),
                message = "Pending approval for ticket number: 00000",
                status = ScannerStatus.PENDING_APPROVAL,
                details = "",
                onDismiss = { /* No-op */ },
                onDetailsClicked = {},
                modifier = Modifier.padding(dimensionResource(id = R.dimen.padding_medium)),
            )
        }
    }
}

/**
 * INVALID_CODE also renders gray with no icon or link. A null details is accepted here since
 * nothing reads it for this status.
 */
@Preview(name = "Scanner Confirmation Invalid Code Error", showSystemUi = true, showBackground = true)
@Composable
private fun ScannerConfirmationInvalidCodeErrorPreview() {
    MagicBadgeTheme {
        Column(
            Modifier
                .fillMaxHeight(),
            verticalArrangement = Arrangement.Bottom,
        ) {
            ScannerConfirmationSnackbar(
                scannerTheming = ScannerTheming(
                    scannerConfirmationColor = Color(0xFF03A9F4),
                ),
                scannerSemantics = ScannerSemantics(),
                message = "Invalid code",
                status = ScannerStatus.INVALID_CODE,
                details = null,
                onDismiss = { /* No-op */ },
                onDetailsClicked = {},
                modifier = Modifier.padding(dimensionResource(id = R.dimen.padding_medium)),
            )
        }
    }
}
