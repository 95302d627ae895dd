/*
 * Builds the Compose UI for a media stream details page. The outer overload creates screen state
 * from the theme, semantics, service provider and tracking callback. It collects the view model's
 * UI state and passes both to the inner overload inside a Scaffold. The inner overload picks a
 * layout from the UI state and owns the captions visibility and expansion flags as remembered
 * local state. The success layout stacks the player, an optional channel selector, an optional
 * captions toggle and the captions container, and hides both selectors while the captions are
 * expanded.
 */
package com.pritelor.mediastream.feature.view.mediaitemdetails

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.pritelor.analytics2.domain.TrackEvent
import com.pritelor.mediastream.R
import com.pritelor.mediastream.feature.domain.model.MediaStreamCaptionsData
import com.pritelor.mediastream.feature.domain.model.MediaStreamItem
import com.pritelor.mediastream.feature.domain.model.MediaStreamPlayerStatus
import com.pritelor.mediastream.feature.semantics.MediaStreamSemantics
import com.pritelor.mediastream.feature.service.MediaStreamServiceProvider
import com.pritelor.mediastream.feature.view.components.LoadingIndicator
import com.pritelor.mediastream.feature.view.components.MediaStreamCaptionsContainer
import com.pritelor.mediastream.feature.view.components.MediaStreamCaptionsSelector
import com.pritelor.mediastream.feature.view.components.MediaStreamChannelSelector
import com.pritelor.mediastream.feature.view.components.MediaStreamPlayerComponent
import com.pritelor.mediastream.feature.view.model.CaptionsSelectorSemantics
import com.pritelor.mediastream.feature.view.model.CaptionsSemantics
import com.pritelor.mediastream.feature.view.model.ChannelsSelectorSemantics
import com.pritelor.mediastream.feature.view.model.DetailsSemantics
import com.pritelor.mediastream.feature.view.model.DetailsTheming
import com.pritelor.mediastream.feature.view.model.MediaStreamDetailsUiState
import com.pritelor.mediastream.feature.view.model.MediaStreamDetailsViewModel
import com.pritelor.mediastream.feature.view.model.PlayerSemantics
import com.pritelor.mediastream.feature.view.model.rememberMediaStreamDetailsScreenState
import com.pritelor.mediastream.feature.view.theme.MediaStreamTheme
import com.pritelor.mediastream.feature.view.util.fontDimensionResource

/**
 * Entry point that wires the view model and screen state to the inner overload, which receives
 * only plain values and callbacks.
 */
@Composable
internal fun MediaStreamDetailsScreen(
    theme: MediaStreamTheme,
    semantics: MediaStreamSemantics,
    serviceProvider: MediaStreamServiceProvider,
    viewModel: MediaStreamDetailsViewModel,
    onTrack: (TrackEvent) -> Unit
) {

    // Supplies the theming and semantics objects for each section and the callbacks for toggling
    // the player and showing channels.
    val screenState = rememberMediaStreamDetailsScreenState(
        theme = theme,
        semantics = semantics,
        serviceProvider = serviceProvider,
        onTrack = onTrack
    )

    // Collection pauses while the lifecycle is below STARTED, and each new state emitted triggers
    // a recomposition of the content below.
    val uiState by viewModel.state.collectAsStateWithLifecycle()

    // Zero content insets stop the Scaffold from adding system bar padding, so paddingValues
    // carries only what the Scaffold's own slots need; none are set here.
    Scaffold(
        containerColor = screenState.detailsTheming.backgroundColor,
        contentWindowInsets = WindowInsets(0.dp)
    ) { paddingValues ->
        Column(
            modifier = Modifier.padding(paddingValues),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The channel callback discards the MediaStreamItem it receives and calls
            // onShowChannels with no argument, while the click callback passes the item through to
            // onTogglePlayer.
            MediaStreamDetailsScreen(
                theming = screenState.detailsTheming,
                semantics = screenState.detailsSemantics,
                playerSemantics = screenState.playerSemantics,
                captionsSemantics = screenState.captionsSemantics,
                captionsSelectorSemantics = screenState.captionsSelectorSemantics,
                channelsSelectorSemantics = screenState.channelsSelectorSemantics,
                viewState = uiState,
                onClickItem = screenState::onTogglePlayer,
                onSelectChannel = { screenState.onShowChannels() }
            )
        }
    }
}

/**
 * Takes resolved theming, semantics and UI state directly and reaches no view model, so any state
 * value can be rendered with it.
 */
@Composable
internal fun MediaStreamDetailsScreen(
    theming: DetailsTheming,
    semantics: DetailsSemantics,
    playerSemantics: PlayerSemantics,
    captionsSemantics: CaptionsSemantics,
    captionsSelectorSemantics: CaptionsSelectorSemantics,
    channelsSelectorSemantics: ChannelsSelectorSemantics,
    viewState: MediaStreamDetailsUiState,
    onClickItem: (MediaStreamItem) -> Unit,
    onSelectChannel: (MediaStreamItem) -> Unit,
    modifier: Modifier = Modifier
) {

    // Captions start visible and collapsed, and both flags are remembered outside the when. They
    // therefore keep their values when the state moves from Success to Loading and back, and reset
    // only when this composable leaves composition.
    var captionsVisible by remember { mutableStateOf(true) }
    var captionsExpanded by remember { mutableStateOf(false) }

    // Uninitialized and Loading render the same indicator, so the two states look identical to the
    // user.
    when (viewState) {
        MediaStreamDetailsUiState.Uninitialized -> LoadingIndicator()
        MediaStreamDetailsUiState.Loading -> LoadingIndicator()
        is MediaStreamDetailsUiState.Success -> {
            // hasCaptions falls back to false when no channel is selected. The toggle lambdas are
            // remembered without keys, so each keeps one instance across recompositions. They
            // still flip the current value because they write through the delegated MutableState
            // rather than a copied Boolean.
            MediaStreamDetailsSuccessScreen(
                theming = theming,
                playerSemantics = playerSemantics,
                captionsSemantics = captionsSemantics,
                captionsSelectorSemantics = captionsSelectorSemantics,
                channelsSelectorSemantics = channelsSelectorSemantics,
                item = viewState.item,
                status = viewState.item.status,
                playerDetails = viewState.item.title,
                imageUrl = viewState.item.imageUrl,
                captions = viewState.captions,
                captionsVisible = captionsVisible,
                hasCaptions = viewState.item.selectedChannel?.hasCaptions ?: false,
                captionsExpanded = captionsExpanded,
                onClickItem = onClickItem,
                onSelectChannel = onSelectChannel,
                onToggleCaptions = remember { { captionsVisible = !captionsVisible } },
                onToggleExpandCaptions = remember { { captionsExpanded = !captionsExpanded } },
                modifier = modifier
            )
        }

        is MediaStreamDetailsUiState.Error -> Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center
        ) {
            // The Error branch shows only the generic text from semantics and never reads any
            // detail from the error state.
            Text(
                text = semantics.genericErrorText,
                color = theming.textColor,
                fontSize = fontDimensionResource(R.dimen.media_stream_screen_message_text_size),
                textAlign = TextAlign.Center,
            )
        }
    }

}

/**
 * Lays out the loaded item in a full-width column. The captions flags arrive from the caller and
 * are changed only through the two toggle callbacks.
 */
@Composable
internal fun MediaStreamDetailsSuccessScreen(
    theming: DetailsTheming,
    playerSemantics: PlayerSemantics,
    captionsSemantics: CaptionsSemantics,
    captionsSelectorSemantics: CaptionsSelectorSemantics,
    channelsSelectorSemantics: ChannelsSelectorSemantics,
    item: MediaStreamItem,
    status: MediaStreamPlayerStatus,
    playerDetails: String,
    imageUrl: String?,
    captions: MediaStreamCaptionsData,
    captionsVisible: Boolean,
    hasCaptions: Boolean,
    captionsExpanded: Boolean,
    onClickItem: (MediaStreamItem) -> Unit,
    onSelectChannel: (MediaStreamItem) -> Unit,
    onToggleCaptions: () -> Unit,
    onToggleExpandCaptions: () -> Unit,
    modifier: Modifier = Modifier
) {

    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(
                dimensionResource(R.dimen.media_stream_padding_small)
            ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Keyed on item and onClickItem so a new item produces a new lambda. Without the item key,
        // a click after the item changed would still pass the previous item.
        val onPlayerClick = remember(item, onClickItem) { { onClickItem(item) } }
        // Play and general clicks both route to the same toggle callback. The outer modifier
        // belongs to the Column only.
        MediaStreamPlayerComponent(
            theming = theming.playerTheming,
            semantics = playerSemantics,
            buttonTheming = theming.buttonTheming,
            status = status,
            details = playerDetails,
            imageUrl = imageUrl,
            onClickPlayer = onPlayerClick,
            onClick = onPlayerClick,
            modifier = Modifier
        )
        // For example, with captionsExpanded true the channel selector is hidden even when
        // hasMultipleChannels is true. It also stays hidden for a single-channel item.
        if (!captionsExpanded && item.hasMultipleChannels) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(dimensionResource(R.dimen.media_stream_padding_small)),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The lambda is rebuilt only when onSelectChannel changes and forwards the
                // selected item unchanged.
                MediaStreamChannelSelector(
                    stream = item,
                    theming = theming.channelSelectorTheming,
                    semantics = channelsSelectorSemantics,
                    onSelect = remember(onSelectChannel) { { onSelectChannel(it) } }
                )
            }
        }
        // The captions toggle appears only when the selected channel reports captions. Like the
        // channel selector, it is hidden while the captions are expanded.
        if (!captionsExpanded && hasCaptions) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(dimensionResource(R.dimen.media_stream_padding_small)),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                MediaStreamCaptionsSelector(
                    captionsVisible = captionsVisible,
                    theming = theming.captionsSelectorTheming,
                    semantics = captionsSelectorSemantics,
                    onToggle = onToggleCaptions
                )
            }
        }
        // The container is shown whenever captions are visible, even when hasCaptions is false,
        // and receives that flag as available. weight(1f) makes it fill the column height left
        // after the player and selectors.
        if (captionsVisible) {
            MediaStreamCaptionsContainer(
                theming = theming.captionsTheming,
                semantics = captionsSemantics,
                captions = captions,
                available = hasCaptions,
                onToggleExpandCaptions = onToggleExpandCaptions,
                modifier = Modifier.weight(1f)
            )
        }
    }
}
