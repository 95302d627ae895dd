/*
 * Shows the channels of one media item inside an activity, driven by a view model's state flow.
 * The first overload builds the screen state from theme, semantics, service provider and tracking
 * callback, collects the UI state, and hands both to the second overload. That overload switches
 * on the UI state and shows a loading indicator, the channel list, or a centered error text.
 * Picking a channel goes through the screen state's selection handler and then finishes the
 * activity.
 */
package com.pritelor.mediastream.feature.view.mediaitemchannels

import android.app.Activity
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.pritelor.analytics2.domain.TrackEvent
import com.pritelor.mediastream.R
import com.pritelor.mediastream.feature.domain.model.MediaStreamChannel
import com.pritelor.mediastream.feature.domain.model.MediaStreamItem
import com.pritelor.mediastream.feature.semantics.MediaStreamSemantics
import com.pritelor.mediastream.feature.service.MediaStreamServiceProvider
import com.pritelor.mediastream.feature.view.components.LoadingIndicator
import com.pritelor.mediastream.feature.view.components.MediaStreamChannelList
import com.pritelor.mediastream.feature.view.model.ChannelListSemantics
import com.pritelor.mediastream.feature.view.model.ListTheming
import com.pritelor.mediastream.feature.view.model.MediaStreamChannelsUiState
import com.pritelor.mediastream.feature.view.model.MediaStreamChannelsViewModel
import com.pritelor.mediastream.feature.view.model.rememberMediaStreamDetailsScreenState
import com.pritelor.mediastream.feature.view.theme.MediaStreamTheme
import com.pritelor.mediastream.feature.view.util.fontDimensionResource

@Composable
fun MediaStreamChannelsScreen(
    theme: MediaStreamTheme,
    semantics: MediaStreamSemantics,
    serviceProvider: MediaStreamServiceProvider,
    viewModel: MediaStreamChannelsViewModel,
    activity: Activity,
    onTrack: (TrackEvent) -> Unit,
) {
    val state = rememberMediaStreamDetailsScreenState(theme, semantics, serviceProvider, onTrack)
    // Collection runs only while the lifecycle is at least started, and each new emitted state
    // recomposes the body below.
    val uiState by viewModel.state.collectAsStateWithLifecycle()
    // Only left is given, and the other sides default to zero, so the Scaffold's inner padding
    // carries no system-bar insets.
    val statusBarPadding = WindowInsets(left = 0.dp)
    Scaffold(
        containerColor = state.listTheming.backgroundColor,
        contentWindowInsets = statusBarPadding
    ) { innerPadding ->
        Column(modifier = Modifier.padding(innerPadding)) {
            // Resolves to the stateless overload below, which takes the prepared theming,
            // semantics and current UI state.
            MediaStreamChannelsScreen(
                state.listTheming,
                state.channelListSemantics,
                uiState,
                remember(state, activity) {
                    { item, channel ->
                        state.onSelectChannel(item, channel)
                        // Runs after the selection handler returns, so the selection is handled
                        // before the activity closes.
                        activity.finish()
                    }
                }
            )
        }
    }
}

@Composable
fun MediaStreamChannelsScreen(
    theming: ListTheming,
    semantics: ChannelListSemantics,
    viewState: MediaStreamChannelsUiState,
    onClickItem: (MediaStreamItem, MediaStreamChannel) -> Unit,
    modifier: Modifier = Modifier
) {
    when (viewState) {
        // Both states that have no data yet share the same indicator.
        MediaStreamChannelsUiState.Uninitialized, MediaStreamChannelsUiState.Loading -> LoadingIndicator()
        is MediaStreamChannelsUiState.Success -> MediaStreamChannelsSuccessScreen(theming, semantics, viewState.item, onClickItem, modifier)
        is MediaStreamChannelsUiState.Error -> {
            // Fills the available space so the error message sits centered on the whole screen.
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = semantics.genericErrorText,
                    color = theming.textColor,
                    fontSize = fontDimensionResource(R.dimen.media_stream_screen_message_text_size),
                    textAlign = TextAlign.Center
                )
            }
        }
    }
}

/**
 * Forwards all arguments unchanged to the shared channel list component.
 */
@Composable
fun MediaStreamChannelsSuccessScreen(
    theming: ListTheming,
    semantics: ChannelListSemantics,
    model: MediaStreamItem,
    onClickItem: (MediaStreamItem, MediaStreamChannel) -> Unit,
    modifier: Modifier = Modifier
) {
    MediaStreamChannelList(
        model = model,
        theming = theming,
        semantics = semantics,
        onClickItem = onClickItem,
        modifier = modifier,
    )
}
