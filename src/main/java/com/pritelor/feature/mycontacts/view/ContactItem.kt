/*
 * Draws contact rows in Compose. The general overload lays out a 48dp circle with a title and an
 * optional one-line subtitle. The circle shows initials, with the picture drawn over them when a
 * URL is given. The row is framed only when isOwnContact is true. The ContactDetails overload
 * derives those strings from a contact and makes the whole row clickable, passing the contact's
 * serial. All colours come from MyContactsTheming.
 */
package com.pritelor.feature.mycontacts.view

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.pritelor.feature.theme.boldFontFamily
import com.pritelor.magicbadge.R
import com.pritelor.model.ContactDetails

/**
 * A contact row: the picture (else the name's initials), the name, and a subtitle; the own card is
 * drawn on its background colour inside a border of [borderColor].
 */
@Composable
fun ContactItem(
    url: String,
    initials: String,
    subtitle: String,
    borderColor: Color,
    theming: MyContactsTheming,
    modifier: Modifier = Modifier,
    isOwnContact: Boolean = false,
) {
    // The border and the background use the same shape, so the fill sits exactly inside the
    // stroke.
    val shape = RoundedCornerShape(dimensionResource(R.dimen.padding_small))
    // Modifier order matters here. The first padding acts as a margin outside the frame, and the
    // last one pads the content inside it. The border and background appear only for the own card.
    Row(
        modifier = modifier
            .padding(dimensionResource(R.dimen.padding_small))
            .then(
                if (isOwnContact) Modifier
                    .border(BorderStroke(1.dp, borderColor), shape)
                    .background(theming.ownItemBackgroundColor, shape)
                else Modifier
            )
            .padding(dimensionResource(R.dimen.padding_medium)),
        horizontalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.padding_medium)),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The divider colour fills the circle behind the initials and shows through until a
        // picture loads.
        Box(
            modifier = Modifier
                .size(48.dp)
                .clip(CircleShape)
                .background(theming.itemDividerColor),
            contentAlignment = Alignment.Center
        ) {
            // Initials come from the first two non-blank words, one uppercased letter each. For
            // example, "ada  van lovelace" gives "AV". A blank name gives empty text.
            Text(
                text = initials.split(' ').filter { it.isNotBlank() }.take(2).joinToString("") { it.take(1).uppercase() },
                color = theming.itemTitleTextColor,
                fontSize = 16.sp,
                fontFamily = boldFontFamily
            )
            // The image is drawn after the text inside the Box, so once it loads it covers the
            // initials. A blank URL leaves the initials alone.
            if (url.isNotBlank()) AsyncImage(
                model = url,
                contentDescription = null,
                contentScale = ContentScale.Crop,
                modifier = Modifier.size(48.dp)
            )
        }
        // weight(1f) gives the text column the remaining width, so long lines end in an ellipsis
        // instead of pushing the row wider.
        Column(modifier = Modifier.weight(1f)) {
            // The title shows the whole initials argument as passed, which is the full name.
            Text(
                text = initials,
                color = theming.itemTitleTextColor,
                fontSize = 16.sp,
                fontWeight = FontWeight.W600,
                fontFamily = boldFontFamily,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            // A blank subtitle drops the second line entirely, so the row becomes shorter.
            if (subtitle.isNotBlank()) Text(
                text = subtitle,
                color = theming.itemSubtitleTextColor,
                fontSize = 14.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
        }
    }
}

/**
 * A saved contact in the list: name, then title and company; a tap opens the contact by its serial
 * (as the own card does).
 */
@Composable
fun ContactItem(
    contact: ContactDetails,
    theming: MyContactsTheming,
    modifier: Modifier = Modifier,
    onContactClick: (String) -> Unit = {},
) {
    // The subtitle joins only the non-blank title and company. For example, ("Engineer", "") gives
    // "Engineer", and two blanks give no subtitle line. isOwnContact stays false, so borderColor
    // has no effect here. clickable is added after the caller's modifier.
    ContactItem(
        url = contact.pictureUrl,
        initials = "${contact.firstName} ${contact.lastName}",
        subtitle = listOf(contact.title, contact.company).filter { it.isNotBlank() }.joinToString(", "),
        borderColor = theming.itemDividerColor,
        theming = theming,
        modifier = modifier
            .fillMaxWidth()
            .clickable { onContactClick(contact.serial) }
    )
}
