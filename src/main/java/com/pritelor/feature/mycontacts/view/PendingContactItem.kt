/*
 * Shows a pending contact as a column: the shared ContactItem header on top and, below it, a row
 * of decline and accept buttons aligned to the end edge. A button tap reports
 * ContactStatus.DECLINED or ContactStatus.APPROVED through onStatusChange, and the tap is dropped
 * while connection.loading is true. Colors come from MyContactsTheming and button labels from
 * MyContactsSemantics. Two previews render the item with sample data, one with a subtitle and one
 * with an empty subtitle.
 */
package com.pritelor.feature.mycontacts.view

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.sp
import com.pritelor.feature.theme.MagicBadgeTheme
import com.pritelor.magicbadge.R
import com.pritelor.model.Connection
import com.pritelor.model.ContactStatus

/**
 * Holds no state of its own and changes nothing directly: it only calls onStatusChange. The
 * default callback is empty, so if a caller omits it, the buttons still draw but do nothing. The
 * nullable name is passed to ContactItem unchanged.
 */
@Composable
fun PendingContactItem(
    name: String?,
    title: String,
    subtitle: String,
    color: Color,
    connection: Connection,
    theming: MyContactsTheming,
    semantics: MyContactsSemantics,
    modifier: Modifier = Modifier,
    onStatusChange: (ContactStatus) -> Unit = {},
) {
    // The caller's modifier is applied only to this outer Column. The button row below starts from
    // a fresh Modifier.
    Column(
        modifier = modifier.fillMaxWidth()
    ) {
        // The header draws from the same theming object as the buttons, so one MyContactsTheming
        // styles the whole item.
        ContactItem(name, title, subtitle, color, theming)
        // spacedBy with Alignment.End pushes both buttons to the end edge with a padding_medium
        // gap between them. The end and bottom padding keep them off the card edge.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    end = dimensionResource(R.dimen.padding_medium),
                    bottom = dimensionResource(R.dimen.padding_medium)
                ),
            horizontalArrangement = Arrangement.spacedBy(
                dimensionResource(R.dimen.padding_medium),
                Alignment.End
            ),
            verticalAlignment = Alignment.Top
        ) {
            // Declared before accept, so in a left-to-right layout decline sits to the left. The
            // button is never disabled; while loading it still looks tappable, but the guard in
            // onClick ignores the tap.
            Button(
                onClick = {
                    if (!connection.loading) {
                        // Only the status value is sent. Applying it, and setting loading while
                        // that runs, is left to the caller.
                        onStatusChange.invoke(ContactStatus.DECLINED)
                    }
                },
                shape = RoundedCornerShape(dimensionResource(R.dimen.padding_small)),
                colors = ButtonDefaults.buttonColors(
                    containerColor = theming.declineButtonBackgroundColor
                )
            ) {
                // Font size and line height are both fixed at 12.sp instead of coming from
                // theming, so changing the theme does not resize this label.
                Text(
                    text = semantics.pendingDeclineButton,
                    color = theming.declineButtonTextColor,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.W400,
                    textAlign = TextAlign.Center,
                    lineHeight = 12.sp
                )
            }
            // Mirrors the decline button and differs only in the status it reports, its colors and
            // its label.
            Button(
                onClick = {
                    if (!connection.loading) {
                        onStatusChange.invoke(ContactStatus.APPROVED)
                    }
                },
                shape = RoundedCornerShape(dimensionResource(R.dimen.padding_small)),
                colors = ButtonDefaults.buttonColors(
                    containerColor = theming.acceptButtonBackgroundColor
                )
            ) {
                Text(
                    text = semantics.pendingAcceptButton,
                    color = theming.acceptButtonTextColor,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.W400,
                    textAlign = TextAlign.Center,
                    lineHeight = 12.sp
                )
            }
        }
    }
}

/**
 * Each preview spells out every theming value, while semantics uses the MyContactsSemantics
 * default constructor.
 */
@Preview
@Composable
private fun PendingContactItemPreview() {
    MagicBadgeTheme {
        PendingContactItem(
            name = "James Bond",
            title = "World's Finest Spy",
            subtitle = "MI6",
            color = Color.Blue,
            connection = Connection.discovered(id = 1),
            theming = MyContactsTheming(
                titleNumberLinesLimit = 2,
                titleFontSize = 18.sp,
                cardBackgroundColor = Color.White,
                subtitleNumberLinesLimit = 1,
                subtitleFontSize = 14.sp,
                titleColor = Color.Black,
                subtitleColor = Color.DarkGray,
                nameColor = Color.DarkGray,
                declineButtonBackgroundColor = Color.Red,
                declineButtonTextColor = Color.White,
                acceptButtonBackgroundColor = Color.Green,
                acceptButtonTextColor = Color.White
            ),
            semantics = MyContactsSemantics(),
        )
    }
}

/**
 * Passes an empty subtitle to check how ContactItem lays out when there is no subtitle text, with
 * otherwise identical theming.
 */
@Preview
@Composable
private fun PendingContactItemNoSubtitlePreview() {
    MagicBadgeTheme {
        PendingContactItem(
            name = "Jason Bourne",
            title = "The best assassin",
            subtitle = "",
            color = Color.Blue,
            connection = Connection.discovered(id = 2),
            theming = MyContactsTheming(
                titleNumberLinesLimit = 2,
                titleFontSize = 18.sp,
                cardBackgroundColor = Color.White,
                subtitleNumberLinesLimit = 1,
                subtitleFontSize = 14.sp,
                titleColor = Color.Black,
                subtitleColor = Color.DarkGray,
                nameColor = Color.DarkGray,
                declineButtonBackgroundColor = Color.Red,
                declineButtonTextColor = Color.White,
                acceptButtonBackgroundColor = Color.Green,
                acceptButtonTextColor = Color.White
            ),
            semantics = MyContactsSemantics(),
        )
    }
}
