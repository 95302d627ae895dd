/*
 * Draws one row of a media stream list whose look is driven by model.selected. Flipping that flag
 * animates the row's vertical padding, the thumbnail's width, height and corner radii, over
 * theming.animationDuration milliseconds. It also swaps the row background from a solid color to a
 * horizontal gradient and shows a playing indicator above the title. A tap on the row calls
 * onClickItem and a tap on the player button calls onClickPlayer, each with the same model. A
 * preview at the end wraps an empty theme.
 */
package com.pritelor.mediastream.feature.view.components

import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.pritelor.mediastream.R
import com.pritelor.mediastream.feature.domain.model.MediaStreamItem
import com.pritelor.mediastream.feature.view.model.ListTheming
import com.pritelor.mediastream.feature.view.model.PlayerSemantics
import com.pritelor.mediastream.feature.view.theme.MediaStreamScreenTheme
import com.pritelor.mediastream.feature.view.theme.boldFontFamily
import com.pritelor.mediastream.feature.view.util.fontDimensionResource

/**
 * Holds no state of its own: every animation below starts only when the caller recomposes with an
 * item whose selected value changed.
 */
@Composable
internal fun MediaStreamListItemComponent(
    theming: ListTheming,
    playerSemantics: PlayerSemantics,
    model: MediaStreamItem,
    onClickItem: (MediaStreamItem) -> Unit,
    onClickPlayer: (MediaStreamItem) -> Unit,
    modifier: Modifier = Modifier
) {
    // animateDpAsState animates from the current value toward the new target, so toggling
    // selection mid-animation turns back smoothly instead of jumping.
    val verticalSpacing by animateDpAsState(
        targetValue = if (model.selected) {
            dimensionResource(R.dimen.media_stream_list_item_selected_vertical_padding)
        } else {
            dimensionResource(R.dimen.media_stream_list_item_vertical_padding)
        },
        animationSpec = tween(durationMillis = theming.animationDuration)
    )

    // Width and height are animated separately because the unselected state uses the single square
    // size resource for both, while the selected state uses distinct width and height resources.
    val thumbnailWidthDp by animateDpAsState(
        targetValue = if (model.selected) {
            dimensionResource(R.dimen.media_stream_thumbnail_selected_width)
        } else {
            dimensionResource(R.dimen.media_stream_thumbnail_size)
        },
        animationSpec = tween(durationMillis = theming.animationDuration)
    )

    val thumbnailHeightDp by animateDpAsState(
        targetValue = if (model.selected) {
            dimensionResource(R.dimen.media_stream_thumbnail_selected_height)
        } else {
            dimensionResource(R.dimen.media_stream_thumbnail_size)
        },
        animationSpec = tween(durationMillis = theming.animationDuration)
    )

    val shapeCorner by animateDpAsState(
        targetValue = if (model.selected) {
            dimensionResource(R.dimen.media_stream_thumbnail_selected_corner_radius)
        } else {
            dimensionResource(R.dimen.media_stream_thumbnail_corner_radius)
        },
        animationSpec = tween(durationMillis = theming.animationDuration)
    )

    // When selected this reaches 0.dp, so the thumbnail's end corners become square where it meets
    // the text. Its start corners keep following shapeCorner, which matches the row's outer clip.
    val plainShapeCorner by animateDpAsState(
        targetValue = if (model.selected) {
            0.dp
        } else {
            dimensionResource(R.dimen.media_stream_thumbnail_corner_radius)
        },
        animationSpec = tween(durationMillis = theming.animationDuration)
    )

    // Wrapped in SolidColor so both branches of the background call below are Brush values.
    val standardColor = SolidColor(theming.backgroundColor)

    val selectedColor = Brush.horizontalGradient(
        listOf(
            theming.selectedBackgroundFirstColor,
            theming.selectedBackgroundSecondColor
        )
    )

    // Background is applied before padding so the color or gradient fills the padded band too.
    // Clickable comes after padding, so taps on that band fall outside the clickable area.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .background(if (model.selected) selectedColor else standardColor)
            .padding(
                horizontal = dimensionResource(R.dimen.media_stream_list_item_horizontal_padding),
                vertical = verticalSpacing
            )
            .clickable {
                onClickItem.invoke(model)
            }
    ) {
        // IntrinsicSize.Min sets the row height to the tallest child, thumbnail or text, so the
        // fillMaxHeight columns can stretch to it. The background is drawn inside the rounded
        // clip, so the card keeps the plain color while the outer Box shows the gradient.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(IntrinsicSize.Min)
                .padding(0.dp)
                .clip(RoundedCornerShape(shapeCorner))
                .background(theming.backgroundColor),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Box(
                modifier = Modifier
                    .width(thumbnailWidthDp)
                    .height(thumbnailHeightDp)
                    .padding(0.dp)
                    .clip(
                        RoundedCornerShape(
                            topStart = shapeCorner,
                            topEnd = plainShapeCorner,
                            bottomEnd = plainShapeCorner,
                            bottomStart = shapeCorner
                        )
                    )
            ) {
                // Fills the thumbnail box; the clip on this box gives the image its rounded start
                // corners.
                MediaStreamThumbnailImage(imageUrl = model.imageUrl, placeholder = theming.placeholderImage)
            }

            // weight(1F) gives this column whatever width remains after the thumbnail and the
            // button column are measured. Selected rows stack content from the top so the
            // indicator sits first; unselected rows center the title and subtitle.
            Column(
                modifier = Modifier
                    .weight(1F)
                    .padding(
                        horizontal = dimensionResource(R.dimen.media_stream_padding_small),
                        vertical = dimensionResource(R.dimen.media_stream_padding_extra_small)
                    )
                    .fillMaxHeight(),
                verticalArrangement = if (model.selected) {
                    Arrangement.Top
                } else {
                    Arrangement.Center
                }
            ) {
                // The playing indicator is composed only in the selected state, which is why the
                // arrangement above switches to Top.
                if (model.selected) {
                    PlayingIndicator(
                        status = model.status,
                        color = theming.textColor,
                        drawable = theming.playingIndicator,
                        semantics = playerSemantics
                    )
                }

                // Title is bold in boldFontFamily and limited to two lines, ending with an
                // ellipsis when longer.
                Text(
                    modifier = Modifier
                        .padding(vertical = dimensionResource(R.dimen.media_stream_padding_extra_small)),
                    text = model.title,
                    color = theming.textColor,
                    textAlign = TextAlign.Start,
                    fontSize = fontDimensionResource(R.dimen.media_stream_list_item_title_text_size),
                    fontWeight = FontWeight.Bold,
                    fontFamily = boldFontFamily,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2,
                )

                // Subtitle sets no fontFamily, so it uses the default family from the surrounding
                // text style.
                Text(
                    modifier = Modifier
                        .padding(vertical = dimensionResource(R.dimen.media_stream_padding_extra_small)),
                    text = model.subtitle,
                    color = theming.textColor,
                    textAlign = TextAlign.Start,
                    fontSize = fontDimensionResource(R.dimen.media_stream_list_item_subtitle_text_size),
                    fontWeight = FontWeight.Normal,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2,
                )
            }

            // Filling the row height with Bottom arrangement pins the player button to the row's
            // bottom end, whatever the text height.
            Column(
                modifier = Modifier
                    .padding(dimensionResource(R.dimen.media_stream_padding_extra_small))
                    .fillMaxHeight(),
                verticalArrangement = Arrangement.Bottom,
            ) {
                // This clickable is nested inside the row's clickable, and the innermost one
                // receives the tap first. So pressing the button calls onClickPlayer rather than
                // onClickItem.
                MediaStreamPlayerButton(
                    theming = theming.buttonTheming,
                    status = model.status,
                    modifier = Modifier.clickable { onClickPlayer.invoke(model) }
                )
            }
        }
    }
}

/**
 * The theme wrapper has empty content, so this preview renders no list item.
 */
@Preview(showBackground = true)
@Composable
private fun MediaStreamPlayerButtonPreview() {
    MediaStreamScreenTheme() {
    }
}
