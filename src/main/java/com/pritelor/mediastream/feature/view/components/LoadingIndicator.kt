/*
 * Shows a themed circular progress spinner centred in the space left after the system bars, over a
 * transparent background, plus a preview that renders it inside the screen theme.
 */
package com.pritelor.mediastream.feature.view.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource

import com.pritelor.mediastream.R
import com.pritelor.mediastream.feature.view.theme.MediaStreamScreenTheme

@Composable
internal fun LoadingIndicator(
    modifier: Modifier = Modifier
) {
    // The box first fills the whole area and insets for the system bars, then wraps to the
    // spinner's size and centres itself, so the TopStart content alignment has no visible effect.
    // The transparent background leaves whatever is underneath visible.
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(Color.Transparent)
            .systemBarsPadding()
            .wrapContentHeight(Alignment.CenterVertically)
            .wrapContentWidth(Alignment.CenterHorizontally),
        contentAlignment = Alignment.TopStart
    ) {
        CircularProgressIndicator(
            color = colorResource(R.color.media_stream_player_loading_indicator_color)
        )
    }
}

@MediaStreamPreview
@Composable
internal fun ContainerLoadingIndicatorPreview() {
    MediaStreamScreenTheme {
        LoadingIndicator()
    }
}
