/*
 * Renders a themed, rounded captions panel with an optional expand icon at the top right and,
 * below it, either scrollable caption text or a placeholder message. The icon image is loaded
 * asynchronously by Coil from theming.captionsExpandIcon. Tapping the icon only calls
 * onToggleExpandCaptions, so the component keeps no expanded state of its own and the caller
 * decides what expanding means. A LaunchedEffect keyed on data and the caption Text's
 * verticalScroll use the same scrollState, so each new data value scrolls to the end of the text.
 * MediaStreamCaptionsContainer only forwards its arguments to MediaStreamCaptionsComponent,
 * passing captions as data.
 */
package com.pritelor.mediastream.feature.view.components

import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.LinearOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import coil.compose.rememberAsyncImagePainter
import coil.request.ImageRequest
import com.pritelor.mediastream.R
import com.pritelor.mediastream.feature.domain.model.MediaStreamCaptionsData
import com.pritelor.mediastream.feature.view.model.CaptionsSemantics
import com.pritelor.mediastream.feature.view.model.CaptionsTheming
import com.pritelor.mediastream.feature.view.util.fontDimensionResource

/**
 * Captions component
 *
 * @param modifier
 */
@Composable
fun MediaStreamCaptionsComponent(
    available: Boolean,
    onToggleExpandCaptions: () -> Unit,
    data: MediaStreamCaptionsData,
    theming: CaptionsTheming,
    semantics: CaptionsSemantics,
    modifier: Modifier = Modifier
) {
    // scroll state
    val scrollState = rememberScrollState()

    // local context
    val context = LocalContext.current

    // get painter
    val painter: Painter = rememberAsyncImagePainter(
        ImageRequest
            .Builder(context)
            .data(theming.captionsExpandIcon)
            .build()
    )

    // scroll to the latest captions when the data changes
    LaunchedEffect(key1 = data, block = {
        scrollState.scrollTo(scrollState.maxValue)
    })

    // The modifier order matters. The first padding adds space outside the panel. clip comes
    // before background so the fill gets rounded corners. The second padding insets the content
    // inside the fill. animateContentSize comes last, so any change in the panel's size animates
    // over 1000 ms with easing that slows near the end. That includes longer caption text or a
    // different height from the caller's modifier.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(dimensionResource(R.dimen.media_stream_padding_small)) // padding
            .clip(RoundedCornerShape(dimensionResource(R.dimen.media_stream_thumbnail_corner_radius))) // round
            .background(theming.backgroundColor) // background
            .padding(dimensionResource(R.dimen.media_stream_padding_small)) // padding
            .animateContentSize(
                animationSpec = tween(
                    durationMillis = 1000,
                    easing = LinearOutSlowInEasing
                )
            ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // expand button
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.Top
        ) {
            // show the button if captions are available
            if (available) {
                // expand button
                Image(
                    painter,
                    contentDescription = "Expand Captions",
                    modifier = Modifier
                        .size(dimensionResource(R.dimen.media_stream_details_icon_size))
                        .padding(0.dp)
                        .clickable(
                            enabled = true,
                            onClick = { onToggleExpandCaptions() },
                        ),
                    contentScale = ContentScale.Fit
                )
            }
        }
        // captions
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // The smart cast to MediaStreamCaptionsData.Data gives access to fullText. The row's
            // weight(1f) gives it the Column's height left after the icon row, which bounds the
            // Text so verticalScroll has something to scroll. scrollState here is the one the
            // LaunchedEffect moves to maxValue when data changes.
            if (data is MediaStreamCaptionsData.Data) {
                // captions present, show
                Text(
                    text = data.fullText,
                    modifier = Modifier.verticalScroll(scrollState),
                    color = theming.textColor,
                    fontSize = fontDimensionResource(R.dimen.media_stream_details_captions_text_size),
                    textAlign = TextAlign.Start
                )
            } else {
                // Every variant other than Data lands here, and the message depends only on
                // available. For example, with available true it shows semantics.availableText
                // together with the expand icon. With available false it shows
                // semantics.unavailableText and no icon.
                Text(
                    text = if (available) semantics.availableText else semantics.unavailableText,
                    modifier = Modifier.padding(vertical = dimensionResource(R.dimen.media_stream_padding_small)), // padding
                    color = theming.textColor,
                    fontSize = fontDimensionResource(R.dimen.media_stream_details_captions_text_size),
                    textAlign = TextAlign.Center
                )
            }
        }
    }
}

/**
 * Captions container component
 *
 * @param theming
 * @param semantics
 * @param captions
 * @param available
 * @param onToggleExpandCaptions
 * @param modifier
 */
@Composable
fun MediaStreamCaptionsContainer(
    theming: CaptionsTheming,
    semantics: CaptionsSemantics,
    captions: MediaStreamCaptionsData,
    available: Boolean,
    onToggleExpandCaptions: () -> Unit,
    modifier: Modifier = Modifier
) {
    // captions component
    MediaStreamCaptionsComponent(
        available = available,
        onToggleExpandCaptions = onToggleExpandCaptions,
        data = captions,
        theming = theming,
        semantics = semantics,
        modifier = modifier,
    )
}
