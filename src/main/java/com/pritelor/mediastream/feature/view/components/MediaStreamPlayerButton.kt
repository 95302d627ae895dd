/*
 * Draws a round player control whose look follows a MediaStreamPlayerStatus: a play graphic, a
 * pause graphic or a loading spinner. Both graphics come from the PlayerButtonTheming and are
 * loaded as images through Coil, and a Crossfade animates between the three looks whenever the
 * status changes. The large variant only changes the size and padding resources. Then it hands
 * everything else to the general button. No click handling is set up here, so any interaction has
 * to arrive through the caller's modifier.
 */
package com.pritelor.mediastream.feature.view.components

import androidx.compose.animation.Crossfade
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import coil.compose.rememberAsyncImagePainter
import coil.request.ImageRequest
import com.pritelor.mediastream.R
import com.pritelor.mediastream.feature.domain.model.MediaStreamPlayerStatus
import com.pritelor.mediastream.feature.view.model.PlayerButtonTheming
import com.pritelor.mediastream.feature.view.theme.MediaStreamScreenTheme

/**
 * Same button as MediaStreamPlayerButton but with the large size and medium padding resources in
 * place of the defaults.
 */
@Composable
fun MediaStreamLargePlayerButton(
    theming: PlayerButtonTheming,
    status: MediaStreamPlayerStatus,
    modifier: Modifier = Modifier
) {
    MediaStreamPlayerButton(
        theming = theming,
        status = status,
        modifier = modifier,
        size = dimensionResource(id = R.dimen.media_stream_player_large_button_size),
        padding = dimensionResource(id = R.dimen.media_stream_padding_medium)
    )
}

/**
 * The size and padding defaults are read from dimension resources during composition, so callers
 * that pass neither get the small button.
 */
@Composable
fun MediaStreamPlayerButton(
    theming: PlayerButtonTheming,
    status: MediaStreamPlayerStatus,
    modifier: Modifier = Modifier,
    size: Dp = dimensionResource(id = R.dimen.media_stream_player_button_size),
    padding: Dp = dimensionResource(id = R.dimen.media_stream_padding_small)
) {
    val playButtonPainter = theming.playButton
    val pauseButtonPainter = theming.pauseButton
    // Both painters are built on every composition whatever the status, so neither depends on
    // which Crossfade branch is currently shown.
    val playPainter = rememberAsyncImagePainter(
        model = ImageRequest.Builder(LocalContext.current)
            .data(playButtonPainter)
            .crossfade(true)
            .build()
    )
    val pausePainter = rememberAsyncImagePainter(
        model = ImageRequest.Builder(LocalContext.current)
            .data(pauseButtonPainter)
            .crossfade(true)
            .build()
    )

    // Crossfade animates on every change of the enum value. Going from ERROR to PAUSED still
    // crossfades, even though both sides draw the same play graphic.
    Crossfade(
        targetState = status,
        label = "Player button crossfade"
    ) { status ->
        when (status) {
            // Idle, paused and every error status share the play graphic, so after any failure the
            // button looks ready to play again.
            MediaStreamPlayerStatus.NONE,
            MediaStreamPlayerStatus.ERROR,
            MediaStreamPlayerStatus.ERROR_HEADPHONES_REQUIRED,
            MediaStreamPlayerStatus.ERROR_WIRELESS_HEADPHONES_NOT_SUPPORTED,
            MediaStreamPlayerStatus.ERROR_NETWORK,
            MediaStreamPlayerStatus.PAUSED -> {
                Image(
                    painter = playPainter,
                    contentDescription = "Paused",
                    modifier = modifier
                        .size(size)
                        .padding(padding),
                    contentScale = ContentScale.Fit,
                )
            }
            MediaStreamPlayerStatus.LOADING,
            MediaStreamPlayerStatus.CONNECTING -> {
                // The box takes the same size and padding as the images, so the layout keeps its
                // footprint when the spinner replaces an icon. The wrapContent modifiers then
                // centre the smaller indicator inside it.
                Box(
                    modifier = modifier
                        .size(size)
                        .padding(padding)
                        .background(Color.Transparent)
                        .wrapContentHeight(Alignment.CenterVertically)
                        .wrapContentWidth(Alignment.CenterHorizontally),
                    contentAlignment = Alignment.TopStart
                ) {
                    // The indicator is half the button size, so a 48.dp button shows a 24.dp
                    // spinner.
                    CircularProgressIndicator(
                        modifier = Modifier.size(size / 2),
                        color = colorResource(id = R.color.media_stream_player_loading_indicator_color)
                    )
                }
            }
            // While playing, the pause graphic is drawn, the opposite of the current status, and
            // its content description names the status rather than the icon.
            MediaStreamPlayerStatus.PLAYING -> {
                Image(
                    painter = pausePainter,
                    contentDescription = "Playing",
                    modifier = modifier
                        .size(size)
                        .padding(padding),
                    contentScale = ContentScale.Fit,
                )
            }
        }
    }
}
