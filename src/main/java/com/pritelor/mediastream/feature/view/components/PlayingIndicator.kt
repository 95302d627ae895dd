/*
 * Shows a one-line status label for a media player and, only while the status is PLAYING, an image
 * beside it that fades in and out without end. statusText turns each player status into a string
 * from the semantics object. PlayingIndicator builds a Coil painter from the drawable and drives
 * the image's alpha from an infinitely repeating animation that starts after first composition.
 * The preview renders the PLAYING case with no drawable.
 */
package com.pritelor.mediastream.feature.view.components

import android.graphics.drawable.Drawable
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.animation.core.RepeatMode
import androidx.compose.foundation.layout.Row
import coil.compose.rememberAsyncImagePainter
import coil.request.ImageRequest
import com.pritelor.mediastream.R
import com.pritelor.mediastream.feature.domain.model.MediaStreamPlayerStatus
import com.pritelor.mediastream.feature.view.model.PlayerSemantics
import com.pritelor.mediastream.feature.view.theme.MediaStreamScreenTheme
import com.pritelor.mediastream.feature.view.util.fontDimensionResource

@Composable
internal fun PlayingIndicator(
    status: MediaStreamPlayerStatus,
    color: Color,
    drawable: Drawable?,
    semantics: PlayerSemantics,
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    // The painter is built on every status, not just PLAYING, so it already exists when the status
    // switches to PLAYING and the image appears.
    val image =
        rememberAsyncImagePainter(
            ImageRequest
                .Builder(context)
                .data(drawable)
                .crossfade(true)
                .build(),
        )
    // Starts false and is set true once by the LaunchedEffect below; that change of target from 0f
    // to 1f is what starts the alpha animation.
    var startAnimation by
        remember {
            mutableStateOf(false)
        }
    // Alpha runs 0 to 1 over 1500 ms, then back in reverse, so one full fade in and out takes 3000
    // ms and repeats while this stays composed.
    val alpha by animateFloatAsState(
        targetValue = if (startAnimation) 1f else 0f,
        animationSpec =
            infiniteRepeatable(
                animation = tween(1500),
                repeatMode = RepeatMode.Reverse,
            ),
    )

    // The constant Unit key runs this block once when the indicator enters composition; later
    // recompositions do not restart it.
    LaunchedEffect(Unit) {
        startAnimation = true
    }

    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
        modifier = modifier,
    ) {
        // A long status string is cut to one line with an ellipsis; for NONE the text is empty,
        // but the vertical padding still applies.
        Text(
            text = statusText(semantics, status),
            modifier =
                Modifier.padding(
                    vertical = dimensionResource(R.dimen.media_stream_padding_extra_small),
                ),
            fontSize = fontDimensionResource(R.dimen.media_stream_playing_indicator_text_size),
            textAlign = TextAlign.Start,
            color = color,
            fontWeight = FontWeight.Normal,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
        // The alpha animation keeps running whatever the status; this check only decides whether
        // the image is drawn.
        if (status == MediaStreamPlayerStatus.PLAYING) {
            Image(
                painter = image,
                contentDescription = "",
                modifier =
                    Modifier
                        .alpha(alpha)
                        .padding(horizontal = dimensionResource(R.dimen.media_stream_padding_extra_small))
                        .size(dimensionResource(R.dimen.media_stream_playing_indicator_icon_size)),
                alignment = Alignment.CenterStart,
                contentScale = ContentScale.Fit,
            )
        }
    }
}

/**
 * The when is exhaustive over the enum, so a new status will not compile until it is mapped here.
 * LOADING and CONNECTING share one string, ERROR and ERROR_NETWORK share another, and NONE yields
 * an empty string.
 */
fun statusText(semantics: PlayerSemantics, status: MediaStreamPlayerStatus): String =
    when (status) {
        MediaStreamPlayerStatus.PLAYING -> semantics.statusPlaying
        MediaStreamPlayerStatus.PAUSED -> semantics.statusPaused
        MediaStreamPlayerStatus.NONE -> ""
        MediaStreamPlayerStatus.LOADING -> semantics.statusLoading
        MediaStreamPlayerStatus.CONNECTING -> semantics.statusLoading
        MediaStreamPlayerStatus.ERROR -> semantics.statusError
        MediaStreamPlayerStatus.ERROR_NETWORK -> semantics.statusError
        MediaStreamPlayerStatus.ERROR_HEADPHONES_REQUIRED -> semantics.statusErrorHeadphonesRequired
        MediaStreamPlayerStatus.ERROR_WIRELESS_HEADPHONES_NOT_SUPPORTED -> semantics.statusErrorWirelessHeadphones
    }

/**
 * Preview with a null drawable, so it shows the text and the space reserved for the image.
 */
@Preview(device = "spec:parent=pixel,orientation=portrait", showBackground = true, showSystemUi = false)
@Composable
private fun PlayingIndicatorPreview() {
    MediaStreamScreenTheme {
        PlayingIndicator(
            status = MediaStreamPlayerStatus.PLAYING,
            color = Color.Black,
            drawable = null,
            semantics = PlayerSemantics(),
        )
    }
}
