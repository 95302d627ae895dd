/*
 * Draws an attendee badge as a full-width card that stacks the attendee details, a brand view and
 * a QR code in a centered column. The caller supplies the contact data, a possibly null QR bitmap,
 * a possibly null cache factory, colors and accessibility text, and can receive the pixel heights
 * of the details and QR sections through callbacks. A preview function builds sample inputs and
 * renders the card inside the app theme.
 */
package com.pritelor.feature.magicbadge.view

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.media3.datasource.cache.CacheDataSource
import com.pritelor.feature.magicbadge.ImageUtil
import com.pritelor.feature.theme.MagicBadgeTheme
import com.pritelor.library.feature.schedule.util.equalElevations
import com.pritelor.magicbadge.R
import com.pritelor.model.ContactDetails

@Composable
fun BadgeCard(
    contactDetails: ContactDetails,
    bitmap: ImageBitmap?,
    factory: CacheDataSource.Factory?,
    theming: MagicBadgeTheming,
    semantics: MagicBadgeSemantics,
    modifier: Modifier = Modifier,
    onAttendeeDetailsSize: (Int) -> Unit = {},
    onQrCodeSize: (Int) -> Unit = {}
) {
    val elevation = CardDefaults.equalElevations(0.dp)
    val shape = RoundedCornerShape(dimensionResource(R.dimen.badge_card_radius))
    val colors = CardDefaults.cardColors(containerColor = theming.cardBackgroundColor)

    // fillMaxWidth is appended to the caller's modifier, so the card always stretches to the
    // available width, whatever the caller passes.
    Card(modifier = modifier.fillMaxWidth(), shape = shape, colors = colors, elevation = elevation) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            // The size callbacks report the measured height of each section
            AttendeeDetails(
                contactDetails = contactDetails,
                theming = theming,
                semantics = semantics,
                modifier = Modifier
                    .fillMaxWidth()
                    .onGloballyPositioned { onAttendeeDetailsSize(it.size.height) }
            )
            // BrandView gets a fresh Modifier rather than the caller's, and receives the factory
            // unchanged even when it is null.
            BrandView(factory, theming, semantics, Modifier)
            QRCodeView(
                bitmap = bitmap,
                semantics = semantics,
                modifier = Modifier
                    .fillMaxWidth()
                    .onGloballyPositioned { onQrCodeSize(it.size.height) }
            )
        }
    }
}

@Preview
@Composable
fun BadgeCardPreview() {
    val contactDetails =
        ContactDetails("", "12345", "Alex", "morgan", "", "", "Acme", "Acme CEO")
    // remember keeps the generated QR image across recompositions, so the generation runs once per
    // preview; a null result passes through ?. and leaves bitmap null.
    val bitmap = remember {
        ImageUtil.generateQrCode(
            "https://www.badge.example/",
            800,
            800,
            0f
        )?.asImageBitmap()
    }
    MagicBadgeTheme {
        val theming = MagicBadgeTheming(
            cardBackgroundColor = colorResource(R.color.magic_badge_card_background_color),
            attendeeDetailsTitleColor = colorResource(R.color.magic_badge_attendee_details_title_color),
            attendeeDetailsSubtitleColor = colorResource(R.color.magic_badge_attendee_details_subtitle_color)
        )
        val semantics = MagicBadgeSemantics(
            attendeeThumbnailContentDescription = stringResource(R.string.SEMANTICS_connect_magic_badge_attendee_thumbnail_content_description),
            qrCodeContentDescription = stringResource(R.string.SEMANTICS_connect_magic_badge_qr_code_content_description)
        )
        // The default modifier and no-op size callbacks are used here.
        BadgeCard(contactDetails, bitmap, CacheDataSource.Factory(), theming, semantics)
    }
}
