/*
 * Renders a compact media player bar as one row holding a rounded thumbnail, a status indicator
 * above one line of details, and a player button. MediaStreamPlayerContainer decides from the UI
 * state whether to draw the bar, and passes that state's status, details and image URL to
 * MediaStreamPlayerComponent. The component then returns early for a NONE status. The bar appears
 * only when both checks pass. Taps on the row go to onClick and taps on the button go to
 * onClickPlayer.
 */
package com.pritelor.mediastream.feature.view.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.pritelor.mediastream.R
import com.pritelor.mediastream.feature.domain.model.MediaStreamPlayerStatus
import com.pritelor.mediastream.feature.view.model.MediaStreamPlayerUiState
import com.pritelor.mediastream.feature.view.model.PlayerButtonTheming
import com.pritelor.mediastream.feature.view.model.PlayerSemantics
import com.pritelor.mediastream.feature.view.model.PlayerTheming

@Composable
fun MediaStreamPlayerComponent(
    theming: PlayerTheming,
    semantics: PlayerSemantics,
    buttonTheming: PlayerButtonTheming,
    status: MediaStreamPlayerStatus,
    details: String,
    imageUrl: String?,
    onClick: () -> Unit,
    onClickPlayer: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Returning before any layout means a NONE status leaves no empty row or reserved space, and
    // the caller's modifier is not applied at all.
    if (status == MediaStreamPlayerStatus.NONE) return

    // Modifier order matters: the background covers the padded area, but clickable comes after
    // padding, so the tappable region is the inset content area, not the outer padding.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .background(theming.backgroundColor)
            .padding(dimensionResource(R.dimen.media_stream_padding_small))
            .clickable(onClick = onClick),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {

        // padding(0.dp) adds no space; the clip follows size, so the image is cut to a rounded
        // square of the thumbnail dimension.
        Box(
            modifier = Modifier
                .padding(0.dp)
                .size(dimensionResource(R.dimen.media_stream_thumbnail_size))
                .clip(RoundedCornerShape(dimensionResource(R.dimen.media_stream_thumbnail_corner_radius))),
            contentAlignment = Alignment.TopStart,
        ) {
            MediaStreamThumbnailImage(
                imageUrl = imageUrl,
                placeholder = theming.placeholderImage,
            )
        }

        // weight(1f) gives this column all the width left after the fixed-size thumbnail and the
        // button, so long details shrink here instead of pushing the button off the row.
        Column(
            modifier = Modifier
                .weight(1f)
                .padding(horizontal = dimensionResource(R.dimen.media_stream_padding_medium), vertical = 0.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.Start,
        ) {
            PlayingIndicator(
                status = status,
                color = theming.textColor,
                drawable = theming.playingIndicator,
                semantics = semantics
            )
            // One line with ellipsis keeps the row height the same whatever the length of the
            // details.
            Text(
                text = details,
                modifier = Modifier.padding(vertical = dimensionResource(R.dimen.media_stream_padding_extra_small)),
                color = theming.textColor,
                fontSize = 16.sp,
                textAlign = TextAlign.Start,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
        }

        // The caller's modifier belongs to the outer Row only, so the button starts from a fresh
        // Modifier; onClickPlayer is handled separately from
        // the row's onClick.
        MediaStreamPlayerButton(
            theming = buttonTheming,
            status = status,
            modifier = Modifier.clickable(onClick = onClickPlayer)
        )
    }
}

@Composable
fun MediaStreamPlayerContainer(
    theming: PlayerTheming,
    buttonTheming: PlayerButtonTheming,
    semantics: PlayerSemantics,
    viewState: MediaStreamPlayerUiState,
    onClick: () -> Unit,
    onClickPlayer: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Loading and Uninitialized draw nothing, so the bar stays absent until a Success state
    // arrives.
    when (viewState) {
        MediaStreamPlayerUiState.Loading -> Unit
        is MediaStreamPlayerUiState.Success -> {
            // currentItem serves only as a gate: a null item hides the bar, and the lambda never
            // reads it, taking status, details and imageUrl from viewState.state instead.
            viewState.state.currentItem?.let {
                MediaStreamPlayerComponent(
                    theming = theming,
                    buttonTheming = buttonTheming,
                    semantics = semantics,
                    status = viewState.state.status,
                    details = viewState.state.details,
                    imageUrl = viewState.state.imageUrl,
                    onClick = onClick,
                    onClickPlayer = onClickPlayer,
                    modifier = modifier
                )
            }
        }
        MediaStreamPlayerUiState.Uninitialized -> Unit
    }
}
