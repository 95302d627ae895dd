/*
 * Draws the Discover quick links. QuickLinksSection lays out one QuickLinkItem per link, in list
 * order, inside a ModulesRow. QuickLinkItem stacks the image, an optional overlay and the label in
 * a clipped, clickable Box. A tap turns the link string into a Nav and hands it to the caller's
 * onItemClick; the section passes a no-op for tracking.
 */
package com.pritelor.library.feature.discover.view.model.quicklinks

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import coil.compose.AsyncImage
import com.pritelor.library.feature.discover.domain.model.quicklinks.QuickLink
import com.pritelor.library.feature.discover.view.common.ModulesRow
import com.pritelor.library.feature.discover.view.theme.boldFontFamily
import com.pritelor.library.feature.schedule.R
import com.selbero.azimov.pojo.Nav

/**
 * The quick links of a Discover container as a row of tiles, each three times as wide as it is
 * high; the container's dark overlay is drawn over every tile's image.
 */
@Composable
fun QuickLinksSection(
    state: QuickLinksUiState,
    darkMuteOverlayColor: Color,
    quickLinkFontColor: Color,
    onItemClick: (Nav) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Width is three times this height, so a 100dp height gives a tile 300dp wide.
    val height = dimensionResource(R.dimen.discover_quick_links_height)
    ModulesRow(modifier = modifier) {
        // An empty list of quick links leaves the row with no tiles.
        state.quickLinks.forEach { quickLink ->
            QuickLinkItem(
                Modifier.height(height).width(height * 3),
                quickLink,
                state.darkOverlay,
                darkMuteOverlayColor,
                quickLinkFontColor,
                onItemClick,
                {},
            )
        }
    }
}

/**
 * One quick link: its image filling the tile, [darkMuteOverlayColor] over it when [darkOverlay],
 * and its label. A tap opens its link through [onItemClick] (a link-less tile does nothing) and is
 * reported to [onTrack].
 */
@Composable
fun QuickLinkItem(
    modifier: Modifier,
    quickLink: QuickLink,
    darkOverlay: Boolean,
    darkMuteOverlayColor: Color,
    quickLinkFontColor: Color,
    onItemClick: (Nav) -> Unit,
    onTrack: (QuickLink) -> Unit,
) {
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(dimensionResource(R.dimen.discover_container_radius)))
            .clickable {
                // A null or empty link makes the tap do nothing, and onTrack is skipped too. When
                // there is a link, navigation is called before tracking.
                quickLink.link?.takeIf { it.isNotEmpty() }?.let { link ->
                    onItemClick(Nav(link))
                    onTrack(quickLink)
                }
            },
        contentAlignment = Alignment.BottomStart,
    ) {
        // Without an image url no image is drawn, and the overlay and label sit on the bare
        // clipped Box.
        if (!quickLink.imageUrl.isNullOrEmpty()) {
            AsyncImage(
                model = quickLink.imageUrl,
                contentDescription = quickLink.label,
                contentScale = ContentScale.Crop,
                modifier = Modifier.fillMaxSize(),
            )
        }
        // Drawn after the image so it sits above it, and below the label, which is drawn last.
        if (darkOverlay) {
            Box(modifier = Modifier.fillMaxSize().background(darkMuteOverlayColor))
        }
        // A missing label shows as empty text, and a long one stops after two lines with an
        // ellipsis. The Box's BottomStart alignment places it at the lower left.
        Text(
            text = quickLink.label.orEmpty(),
            modifier = Modifier.padding(dimensionResource(R.dimen.discover_padding_small)),
            color = quickLinkFontColor,
            fontWeight = FontWeight.Bold,
            fontFamily = boldFontFamily,
            overflow = TextOverflow.Ellipsis,
            maxLines = 2,
        )
    }
}
