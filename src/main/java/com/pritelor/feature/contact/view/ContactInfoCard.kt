/*
 * Renders a full-width, flat Compose card that shows a label in upper case above whatever rows the
 * caller supplies. Colors come from the passed ContactTheming and CommonTheming, and sizes come
 * from dimension resources. Three previews render it with one row, two rows and a bio text, each
 * inside MagicBadgeTheme with default theming objects.
 */
package com.pritelor.feature.contact.view

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.pritelor.feature.common.CommonTheming
import com.pritelor.feature.theme.MagicBadgeTheme
import com.pritelor.feature.theme.boldFontFamily
import com.pritelor.library.feature.schedule.util.equalElevations
import com.pritelor.magicbadge.R

@Composable
fun ContactInfoCard(
    label: String,
    commonTheming: CommonTheming,
    theming: ContactTheming,
    modifier: Modifier = Modifier,
    content: @Composable ColumnScope.() -> Unit,
) {
    // Card fill color comes from the theming object and the corner radius from the
    // contact_card_radius dimension, with a default elevation of 0.dp.
    Card(
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(dimensionResource(id = R.dimen.contact_card_radius)),
        colors = CardDefaults.cardColors(containerColor = theming.contactInfoCardBackgroundColor),
        elevation = CardDefaults.equalElevations(defaultElevation = 0.dp),
    ) {
        // The spacedBy arrangement puts padding_extra_small between every pair of children. So
        // between the label and the first content row the gap is that spacing plus the label's own
        // padding_small bottom padding.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(dimensionResource(id = R.dimen.padding_medium)),
            verticalArrangement = Arrangement.spacedBy(dimensionResource(id = R.dimen.padding_extra_small)),
            horizontalAlignment = Alignment.Start,
        ) {
            // Label is always shown in upper case (locale-independent)
            Text(
                label.uppercase(),
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = dimensionResource(id = R.dimen.padding_small)),
                color = commonTheming.genericTextColor,
                fontSize = 12.sp,
                fontWeight = FontWeight.W600,
                fontFamily = boldFontFamily,
                lineHeight = 12.sp,
            )
            // Caller content runs with the Column as its receiver, so it can use column-scoped
            // modifiers. If the lambda emits nothing, only the label is drawn.
            content()
        }
    }
}

@Preview
@Composable
private fun ContactInfoCardOneRowPreview() {
    MagicBadgeTheme {
        ContactInfoCard(
            label = "Phone",
            commonTheming = CommonTheming(),
            theming = ContactTheming(),
        ) {
            Text("555-0100")
        }
    }
}

@Preview
@Composable
private fun ContactInfoCardTwoRowsPreview() {
    MagicBadgeTheme {
        ContactInfoCard(
            label = "Contact",
            commonTheming = CommonTheming(),
            theming = ContactTheming(),
        ) {
            // Two rows show the extra-small spacing that the Column places between consecutive
            // content children.
            Text("555-0100")
            Text("contact@mail.example")
        }
    }
}

@Preview
@Composable
private fun ContactInfoCardBioPreview() {
    MagicBadgeTheme {
        ContactInfoCard(
            label = "Bio",
            commonTheming = CommonTheming(),
            theming = ContactTheming(),
        ) {
            Text("Sample biography text.")
        }
    }
}
