/*
 * Shows a full-screen prompt with a scrollable message area on top and a single bordered button at
 * the bottom. The caller supplies the colors (CommonTheming), the texts (MyContactsSemantics) and
 * the ScrollState, which it owns. The button hands a Nav for "/contact_form" to
 * onPreconfiguredClick and does not navigate itself.
 */
package com.pritelor.feature.mycontacts.view

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.pritelor.feature.common.CommonTheming
import com.pritelor.feature.common.MagicBadgeButton
import com.pritelor.feature.common.MagicBadgeButtonSet
import com.pritelor.feature.theme.MagicBadgeTheme
import com.pritelor.feature.theme.boldFontFamily
import com.pritelor.magicbadge.R
import com.selbero.azimov.pojo.Nav

@Composable
fun MyContactsPreConfigurationScreen(
    commonTheming: CommonTheming,
    semantics: MyContactsSemantics,
    scrollState: ScrollState,
    modifier: Modifier = Modifier,
    onPreconfiguredClick: (Nav) -> Unit
) {
    // The outer column fills the screen. The inner column's weight(1f) gives it all the height the
    // button set leaves over, so the button set stays at the bottom however long the message is.
    Column(
        modifier = modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // verticalScroll comes before padding, so the padding is part of the scrolled content and
        // moves with it. weight only works here because this is a direct child of the outer
        // Column.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .verticalScroll(scrollState)
                .weight(1f)
                .padding(
                    horizontal = dimensionResource(id = R.dimen.padding_medium),
                    vertical = dimensionResource(id = R.dimen.padding_large),
                ),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.Start,
        ) {
            // The column aligns its children to the start, but TextAlign.Center centers each line
            // inside the text's own width. The 28sp line height sits above the 20sp font size.
            Text(
                text = semantics.preconfigurationText,
                color = commonTheming.genericTextColor,
                fontSize = 20.sp,
                fontWeight = FontWeight.W400,
                textAlign = TextAlign.Center,
                lineHeight = 28.sp,
            )
        }
        // The border width comes from a dimension resource and the color from the theme, so
        // neither is hard-coded here.
        MagicBadgeButtonSet(
            modifier = Modifier
                .border(
                    border = BorderStroke(
                        width = dimensionResource(R.dimen.button_border_width),
                        color = commonTheming.buttonSetBorderColor
                    ),
                ),
            backgroundColor = commonTheming.buttonSetBackgroundColor,
        ) {
            // The route is fixed, so every press passes the same Nav("/contact_form") to the
            // callback.
            MagicBadgeButton(
                onClick = {
                    onPreconfiguredClick(Nav("/contact_form"))
                },
                colors = ButtonDefaults.buttonColors(
                    containerColor = commonTheming.buttonDarkBackgroundColor
                )
            ) {
                // The label is kept to one line and cut with an ellipsis if it is too wide. It
                // gets vertical padding from a resource and no horizontal padding.
                Text(
                    text = semantics.preconfigurationButton,
                    modifier = Modifier
                        .padding(
                            vertical = dimensionResource(id = R.dimen.button_text_padding),
                            horizontal = 0.dp
                        ),
                    color = commonTheming.buttonDarkTextColor,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.W800,
                    fontFamily = boldFontFamily,
                    lineHeight = 16.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
            }
        }
    }
}

/**
 * Preview entry point for the IDE tools. It wraps an empty content block in MagicBadgeTheme.
 */
@Preview(showBackground = true)
@Composable
fun MyContactsPreConfigurationScreenPreview() {
    MagicBadgeTheme {}
}
