/*
 * Stacks the contact's picture, name and optional pronouns in a centred column. Coil loads the
 * picture into a circle, and any missing or failed image falls back to the same profile
 * placeholder.
 */
package com.pritelor.feature.contact.view

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.pritelor.feature.theme.boldFontFamily
import com.pritelor.magicbadge.R

/**
 * The contact's picture (the placeholder when there is none) with their name under it and, when
 * given, their pronouns.
 */
@Composable
fun ContactImageCard(
    imageUrl: String,
    contentDescription: String,
    theming: ContactTheming,
    semantics: ContactSemantics,
    modifier: Modifier = Modifier,
    pronouns: String = "",
) {
    Column(
        modifier = modifier.fillMaxWidth().padding(top = dimensionResource(R.dimen.padding_medium)),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // A blank URL becomes null, so Coil skips the request and shows the fallback drawable. The
        // placeholder shows while a load runs and the error drawable shows when it fails; all
        // three are the same image, so the user sees one placeholder in every case. Crop fills the
        // circular clip without letterboxing. The accessibility text comes from semantics, not
        // from the contentDescription parameter.
        AsyncImage(
            model = ImageRequest.Builder(LocalContext.current)
                .data(imageUrl.ifBlank { null })
                .crossfade(true)
                .placeholder(com.selbero.azimov.R.drawable.profile_placeholder)
                .error(com.selbero.azimov.R.drawable.profile_placeholder)
                .fallback(com.selbero.azimov.R.drawable.profile_placeholder)
                .build(),
            contentDescription = semantics.imageContentDescription,
            modifier = Modifier.size(dimensionResource(R.dimen.exchange_success_image_size)).clip(CircleShape),
            contentScale = ContentScale.Crop,
        )
        // The contentDescription parameter is drawn here as the visible name text, not used as an
        // accessibility label.
        Text(
            text = contentDescription,
            modifier = Modifier.padding(top = dimensionResource(R.dimen.padding_small)),
            color = theming.imageTextColor,
            fontSize = 20.sp,
            fontWeight = FontWeight.W700,
            fontFamily = boldFontFamily,
            textAlign = TextAlign.Center,
        )
        // Blank pronouns, including the default "", add no second line, so the column ends at the
        // name.
        if (pronouns.isNotBlank()) {
            Text(
                text = pronouns,
                color = theming.imageTextColor,
                fontSize = 14.sp,
                textAlign = TextAlign.Center,
            )
        }
    }
}
