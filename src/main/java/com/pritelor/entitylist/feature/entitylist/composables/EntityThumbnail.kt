/*
 * Loads an entity's picture asynchronously into a slot of fixed size, clipped to a shape. It also
 * maps the list's thumbnail shape setting to a Compose shape.
 */
package com.pritelor.entitylist.feature.entitylist.composables

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import coil.compose.AsyncImage
import com.pritelor.ui.composables.ThumbnailShape
import com.selbero.azimov.R

/**
 * An entity's picture in its row, cut to the list's thumbnail shape. Without a URL the slot keeps
 * its size and shows the placeholder colour.
 */
@Composable
fun EntityThumbnail(
    thumbnailUrl: String?,
    thumbnailShape: ThumbnailShape,
    modifier: Modifier = Modifier
) {
    // The modifier order matters. size fixes the slot, clip cuts it to the shape, and background
    // then fills the clipped area with the placeholder colour wherever no image is drawn. Crop
    // fills the slot and cuts off any overflow.
    AsyncImage(
        model = thumbnailUrl,
        contentDescription = null,
        contentScale = ContentScale.Crop,
        modifier = modifier
            .size(dimensionResource(R.dimen.entity_list_thumbnail_size))
            .clip(thumbnailShape.toShape())
            .background(colorResource(R.color.entity_list_thumbnail_placeholder_color))
    )
}

/**
 * The when covers the four shapes shown here. The custom square is matched by type because it
 * carries its own four corner sizes.
 */
internal fun ThumbnailShape.toShape(): Shape = when (this) {
    ThumbnailShape.Circle -> CircleShape
    // Each corner is 15 percent of the thumbnail's shorter side.
    ThumbnailShape.RoundedSquare -> RoundedCornerShape(percent = 15)
    is ThumbnailShape.RoundedSquareCustom -> RoundedCornerShape(topStart, topEnd, bottomEnd, bottomStart)
    // The default config also gives this shape for an unset or unknown setting.
    ThumbnailShape.Square -> RectangleShape
}
