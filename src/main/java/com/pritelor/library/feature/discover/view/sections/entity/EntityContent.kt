/*
 * Draws one entity as a card: EntityContent sets the card's width, background and tap handling,
 * then hands layout to EntityItem. EntityItem stacks an optional Coil-loaded picture, a bold title
 * and an optional subtitle in a Column, spaced by itemSpacing. A tap builds a Nav to the entity's
 * index page, passes it to onItemClick, and then reports an EntityTrack. The caller's modifier
 * comes first in the chain and EntityItem adds its padding after it, so the background and the tap
 * area include that padding.
 */
package com.pritelor.library.feature.discover.view.sections.entity

import android.graphics.drawable.Drawable
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.pritelor.library.feature.discover.analytics.EntityTrack
import com.pritelor.library.feature.discover.view.state.EntitiesSectionState
import com.pritelor.library.feature.discover.view.theme.boldFontFamily
import com.pritelor.library.feature.schedule.R
import com.pritelor.library.feature.schedule.view.model.EntityViewModel
import com.selbero.azimov.pojo.Nav

/** The width of a compact entity card; large cards are wider by their weight. */
private val ENTITY_ITEM_WIDTH = 128.dp

/** The side of an entity's image. */
private val ENTITY_IMAGE_SIZE = 88.dp

/**
 * An entity card of a collapsed Discover container: the entity drawn by [EntityItem], [itemWeight]
 * times as wide as a compact card. A tap opens the entity (its index page, by object type and id)
 * and is reported to [onTrack]. [adizesItem] is the section's state the colours come from.
 */
@Composable
fun EntityContent(
    modifier: Modifier = Modifier,
    imageLayout: ImageLayout,
    model: EntityViewModel,
    backgroundColor: Color,
    adizesItem: EntitiesSectionState,
    onItemClick: (Nav) -> Unit,
    onTrack: (EntityTrack) -> Unit,
    emptyEntityImagePlaceholder: Drawable?,
    contentAlignment: TextAlign,
    itemWeight: Float,
    itemSpacing: Dp,
    titleTextColor: Color,
    subtitleTextColor: Color,
    verticalAlignment: Alignment.Horizontal,
    withImage: Boolean,
) {
    // The lambda is remembered against model, onItemClick and onTrack, so it is rebuilt only when
    // one of them changes; otherwise clickable gets the same instance on every recomposition.
    val onClick: () -> Unit = remember(model, onItemClick, onTrack) {
        {
            // The Nav carries a single object type plus the entity's id as its serial. This is
            // enough for the index page to open this one entity.
            val nav = Nav(Nav.PATH_INDEX)
            nav.setObjTypes(arrayOf(model.id.objectType.type))
            nav.setSerial(model.id.id)
            // Navigation is requested first; tracking follows with the id, the title, the fixed
            // kind "entity" and the object type.
            onItemClick(nav)
            onTrack(EntityTrack(model.id.id, model.title, "entity", model.id.objectType.type))
        }
    }
    // The width is 128dp scaled by itemWeight: a weight of 1 gives 128dp, and 1.5 gives 192dp.
    EntityItem(
        model = model,
        modifier = modifier
            .width(ENTITY_ITEM_WIDTH * itemWeight)
            .background(backgroundColor)
            .clickable(onClick = onClick),
        imageLayout = imageLayout,
        placeholder = emptyEntityImagePlaceholder,
        withImage = withImage,
        contentAlignment = contentAlignment,
        horizontalAlignment = verticalAlignment,
        itemSpacing = itemSpacing,
        titleTextColor = titleTextColor,
        subtitleTextColor = subtitleTextColor,
    )
}

/**
 * An entity (speaker, exhibitor, ...): its picture, round or square, with [placeholder] while it
 * loads or when it has none, then its title and subtitle, each up to two lines.
 */
@Composable
fun EntityItem(
    model: EntityViewModel,
    modifier: Modifier = Modifier,
    imageLayout: ImageLayout = ImageLayout.SQUARE,
    placeholder: Drawable? = null,
    withImage: Boolean = true,
    contentAlignment: TextAlign = TextAlign.Center,
    horizontalAlignment: Alignment.Horizontal = Alignment.CenterHorizontally,
    itemSpacing: Dp = 4.dp,
    titleTextColor: Color = Color.Unspecified,
    subtitleTextColor: Color = Color.Unspecified,
) {
    // The small Discover padding is added after the caller's modifier, so it sits inside the
    // caller's width and background.
    Column(
        modifier = modifier.padding(dimensionResource(R.dimen.discover_padding_small)),
        verticalArrangement = Arrangement.spacedBy(itemSpacing),
        horizontalAlignment = horizontalAlignment,
    ) {
        // When withImage is false, no request is built and the title becomes the Column's first
        // child.
        if (withImage) {
            // An empty pictureUrl is turned into null, so an empty string and a missing URL are
            // treated alike and end in the fallback drawable. The same placeholder is also used
            // while loading and on error.
            val request = ImageRequest.Builder(LocalContext.current)
                .data(model.pictureUrl?.takeIf { it.isNotEmpty() })
                .placeholder(placeholder)
                .error(placeholder)
                .fallback(placeholder)
                .crossfade(true)
                .build()
            // Crop scales the picture to fill the 88dp square and cuts off whatever overflows; the
            // title doubles as the content description.
            AsyncImage(
                model = request,
                contentDescription = model.title,
                contentScale = ContentScale.Crop,
                modifier = Modifier
                    .size(ENTITY_IMAGE_SIZE)
                    .clip(
                        when (imageLayout) {
                            // A round layout clips the square to a circle.
                            ImageLayout.ROUND -> CircleShape
                            // A square layout keeps rounded corners, using the container radius
                            // dimension.
                            ImageLayout.SQUARE -> RoundedCornerShape(dimensionResource(R.dimen.discover_container_radius))
                        }
                    ),
            )
        }
        // The title is always drawn, even when it is empty, and is cut to two lines with an
        // ellipsis.
        Text(
            text = model.title,
            modifier = Modifier.fillMaxWidth(),
            color = titleTextColor,
            fontWeight = FontWeight.Bold,
            fontFamily = boldFontFamily,
            textAlign = contentAlignment,
            overflow = TextOverflow.Ellipsis,
            maxLines = 2,
        )
        // A null or empty subtitle adds no child at all, so spacedBy adds no gap below the title.
        model.subtitle?.takeIf { it.isNotEmpty() }?.let { subtitle ->
            Text(
                text = subtitle,
                modifier = Modifier.fillMaxWidth(),
                color = subtitleTextColor,
                textAlign = contentAlignment,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
            )
        }
    }
}
