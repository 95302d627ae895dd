/*
 * Draws the contact's picture as a 96 dp circle above a short line of text, the two stacked in a
 * full-width column. A tap anywhere in that column calls onPickImage. Coil loads the image from
 * imageUrl, and the texts and text colour come from the given semantics and theming.
 */
package com.pritelor.feature.contactform.view

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.pritelor.feature.common.CommonTheming
import com.pritelor.magicbadge.R

/**
 * The contact's round picture with the text that invites to change it; tapping either picks a new
 * image (onPickImage).
 */
@Composable
fun ContactProfilePicture(
    imageUrl: String,
    semantics: ContactFormSemantics,
    commonTheming: CommonTheming,
    modifier: Modifier = Modifier,
    onPickImage: () -> Unit,
) {
    // The click is set on the column, not on the image, so the whole width responds to a tap,
    // picture and text alike.
    Column(
        modifier = modifier.fillMaxWidth().clickable(onClick = onPickImage),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        AsyncImage(
            model = ImageRequest.Builder(LocalContext.current)
                .data(imageUrl.ifEmpty { null })
                .crossfade(true)
                .build(),
            contentDescription = semantics.imageContentDescription,
            contentScale = ContentScale.Crop,
            modifier = Modifier.size(96.dp).clip(CircleShape)
        )
        Text(
            text = semantics.imageText,
            modifier = Modifier.padding(top = dimensionResource(R.dimen.padding_extra_small)),
            color = commonTheming.genericTextColor,
            fontSize = 14.sp
        )
    }
}
