/*
 * Composables that draw the screen shown after two sets of ContactDetails have been swapped: a row
 * with both profile photos joined by lines around a checkmark, and a centered message below it.
 * ExchangeSuccessContent wraps a scrollable, centered Column in ExchangeSuccessAnimation and
 * places ExchangeSuccessConnection above the message Text. The theming object carries the colors
 * down: connectionLineColor goes to both dividers and successMessageColor to the message. The
 * caller owns the ScrollState, and the two previews build sample contacts and theming from color
 * resources.
 */
package com.pritelor.feature.exchangesuccess.view

import android.annotation.SuppressLint
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.ScrollState
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.pritelor.feature.theme.MagicBadgeTheme
import com.pritelor.magicbadge.R
import com.pritelor.model.ContactDetails

/**
 * Exchange Success Content for constructing [ExchangeSuccessLayout] view.
 *
 * Contains the content of the exchange success view, wrapped in [ExchangeSuccessAnimation].
 *
 * First displays [myContactDetails], and [newConnection] profile pictures with line from left-to-right.
 * Additionally, [myContactDetails], [newConnection] first and last names are unused.
 *
 * Below the profile picture connection is a success [message] explaining the successful exchange of contact
 * details.
 *
 * @param myContactDetails The current user's contact details that have been exchanged with the new connection
 * @param newConnection The new connection's contact details that have been exchanged.
 * @param message The exchange success message.
 * @param scrollState The layout scroll state provided.
 * @param theming The theming for MagicBadge.
 * @sample ExchangeSuccessContentPreview
 **/
@Composable
@SuppressLint("ComposeModifierMissing")
public fun ExchangeSuccessContent(
    myContactDetails: ContactDetails,
    newConnection: ContactDetails,
    message: String,
    scrollState: ScrollState,
    theming: ExchangeSuccessTheming,
    modifier: Modifier = Modifier,
) {
    // The caller's modifier is applied to the animation wrapper, not to the Column. Outside sizing
    // and padding therefore surround the whole animated block, while the Column starts a fresh
    // chain from Modifier.
    ExchangeSuccessAnimation(modifier = modifier) {
        // Because scrollState is passed in rather than remembered here, the caller decides its
        // lifetime and can read or drive the scroll position. Padding comes after verticalScroll,
        // so the horizontal inset is part of the scrolled content.
        Column(
            modifier = Modifier.fillMaxWidth().verticalScroll(scrollState).padding(horizontal = dimensionResource(R.dimen.padding_extra_large)),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Connections
            ExchangeSuccessConnection(myContactDetails, newConnection, theming, Modifier.padding(bottom = dimensionResource(R.dimen.padding_large)))
            // Success Message
            Text(
                text = message,
                modifier = Modifier.fillMaxWidth().padding(horizontal = dimensionResource(R.dimen.padding_small)),
                color = theming.successMessageColor,
                fontSize = 16.sp,
                fontWeight = FontWeight.W400,
                textAlign = TextAlign.Center,
                lineHeight = 24.sp,
            )
        }
    }
}

/**
 * Exchange Success Connection for constructing [ExchangeSuccessContent] connection presentation
 *
 * Contains two profile pictures with a line between both of them.
 *
 * @param myContactDetails The current user's contact details that have been exchanged with the new connection
 * @param newConnection The new connection's contact details that have been exchanged.
 * @param theming The theming for MagicBadge.
 * @sample ExchangeSuccessConnectionsPreview
 **/
@Composable
@SuppressLint("ComposeModifierMissing")
public fun ExchangeSuccessConnection(
    myContactDetails: ContactDetails,
    newConnection: ContactDetails,
    theming: ExchangeSuccessTheming,
    modifier: Modifier = Modifier,
) {
    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The same drawable serves as placeholder while loading, as error image on failure, and as
        // fallback when pictureUrl is null, so the circle is never empty. Crossfade animates from
        // the placeholder to the loaded photo. ContentScale.Crop fills the square, and
        // clip(CircleShape) then rounds it.
        AsyncImage(
            model = ImageRequest.Builder(LocalContext.current)
                .data(myContactDetails.pictureUrl)
                .crossfade(true)
                .placeholder(com.selbero.azimov.R.drawable.profile_placeholder)
                .error(com.selbero.azimov.R.drawable.profile_placeholder)
                .fallback(com.selbero.azimov.R.drawable.profile_placeholder)
                .build(),
            contentDescription = stringResource(R.string.SEMANTICS_connect_contact_form_image_content_description),
            modifier = Modifier
                .size(dimensionResource(R.dimen.exchange_success_image_size))
                .clip(CircleShape),
            contentScale = ContentScale.Crop,
        )
        // This left line runs from the user's photo to the checkmark at a fixed 2dp thickness. Its
        // weight must stay equal to the right line's weight, or the checkmark drifts off center.
        HorizontalDivider(
            modifier = Modifier.align(Alignment.CenterVertically).weight(1f),
            thickness = 2.dp,
            color = theming.connectionLineColor,
        )
        // The checkmark has no size modifier, so it takes the painter's intrinsic size. That width
        // is subtracted before the two weighted lines split the rest of the row.
        Image(
            painter = painterResource(R.drawable.ic_checkmark),
            contentDescription = stringResource(R.string.SEMANTICS_connect_exchange_success_connection_checkmark_content_description),
        )
        // This right line mirrors the left one in thickness, color and weight, so the row stays
        // symmetric around the checkmark.
        HorizontalDivider(
            modifier = Modifier.align(Alignment.CenterVertically).weight(1f),
            thickness = 2.dp,
            color = theming.connectionLineColor,
        )
        // This request is built the same way as the first image, only using the new connection's
        // pictureUrl. Both images share one content description string.
        AsyncImage(
            model = ImageRequest.Builder(LocalContext.current)
                .data(newConnection.pictureUrl)
                .crossfade(true)
                .placeholder(com.selbero.azimov.R.drawable.profile_placeholder)
                .error(com.selbero.azimov.R.drawable.profile_placeholder)
                .fallback(com.selbero.azimov.R.drawable.profile_placeholder)
                .build(),
            contentDescription = stringResource(R.string.SEMANTICS_connect_contact_form_image_content_description),
            modifier = Modifier
                .size(dimensionResource(R.dimen.exchange_success_image_size))
                .clip(CircleShape),
            contentScale = ContentScale.Crop,
        )
    }
}

/**
 * Previews only the photo-and-line row, without the message, the animation or scrolling.
 */
@Composable
@Preview(showBackground = true, backgroundColor = 0xFFFFFC)
private fun ExchangeSuccessConnectionsPreview() {
    // Sample contact for the current user. Only pictureUrl is read by the composable under
    // preview.
    val myContactDetails = ContactDetails(
        id = "1234",
        firstName = "John",
        lastName = "Wick",
        pictureUrl = "https://randomuser.me/api/portraits/lego/1.jpg",
    )
    // The second sample contact has a different id and picture, so the two circles can be told
    // apart.
    val newConnection = ContactDetails(
        id = "2345",
        firstName = "Lee",
        lastName = "Anderson",
        pictureUrl = "https://randomuser.me/api/portraits/lego/2.jpg",
    )
    // The row is wrapped in the app theme so that theme-dependent defaults resolve as they do in
    // the app.
    MagicBadgeTheme {
        // The theming is built inline because colorResource is itself composable and must be
        // called during composition.
        ExchangeSuccessConnection(
            myContactDetails = myContactDetails,
            newConnection = newConnection,
            theming = ExchangeSuccessTheming(
                connectionLineColor = colorResource(R.color.exchange_success_connection_line_color),
                successMessageColor = colorResource(R.color.exchange_success_message_color),
                closeIconColor = colorResource(R.color.exchange_success_close_icon_color),
            ),
            modifier = Modifier.padding(bottom = dimensionResource(R.dimen.padding_extra_large)),
        )
    }
}

/**
 * Previews the full content, including the animation wrapper, the scrolling column and the
 * message.
 */
@Composable
@Preview(showBackground = true, backgroundColor = 0xFFFFFC)
private fun ExchangeSuccessContentPreview() {
    val myContactDetails = ContactDetails(
        id = "1234",
        firstName = "John",
        lastName = "Wick",
        pictureUrl = "https://randomuser.me/api/portraits/lego/1.jpg",
    )
    val newConnection = ContactDetails(
        id = "2345",
        firstName = "Lee",
        lastName = "Anderson",
        pictureUrl = "https://randomuser.me/api/portraits/lego/2.jpg",
    )
    // The message is read from a string resource, matching the text the screen would show.
    val message = stringResource(R.string.SEMANTICS_connect_exchange_success_message)
    // These colors come straight from resources and do not depend on the surrounding theme, so
    // they can be read outside the theme block.
    val theming = ExchangeSuccessTheming(
        connectionLineColor = colorResource(R.color.exchange_success_connection_line_color),
        successMessageColor = colorResource(R.color.exchange_success_message_color),
        closeIconColor = colorResource(R.color.exchange_success_close_icon_color),
    )
    // The theme wraps only the content call, since everything above it is plain data or resource
    // lookups.
    MagicBadgeTheme {
        // A preview has no caller to own the scroll position, so rememberScrollState supplies one
        // here.
        ExchangeSuccessContent(
            myContactDetails = myContactDetails,
            newConnection = newConnection,
            message = message,
            scrollState = rememberScrollState(),
            theming = theming,
            modifier = Modifier.padding(bottom = dimensionResource(R.dimen.padding_extra_large)),
        )
    }
}
