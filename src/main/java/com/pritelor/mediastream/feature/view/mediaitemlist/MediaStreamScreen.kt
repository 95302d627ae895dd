/*
 * Renders the media-stream list screen in two layers. The outer MediaStreamScreen gets theming,
 * semantics and click handlers from a remembered screen state. It collects the view model's list
 * and player state with lifecycle awareness and puts a player bar in the Scaffold's bottom bar.
 * Its content calls the stateless overload, which turns each MediaStreamItemsUiState, and inside
 * Success and Error the MediaStreamItemsData, into a spinner, a message, an error with a refresh
 * button, or the item list. Item and player clicks run screenState's suspend handlers in a
 * composition-bound coroutine, while refresh is sent to the view model as an intent.
 */
package com.pritelor.mediastream.feature.view.mediaitemlist

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.pritelor.analytics2.domain.TrackEvent
import com.pritelor.mediastream.R
import com.pritelor.mediastream.feature.config.MediaStreamConfig
import com.pritelor.mediastream.feature.domain.model.MediaStreamItem
import com.pritelor.mediastream.feature.domain.model.MediaStreamItemsData
import com.pritelor.mediastream.feature.domain.model.MediaStreamVenue
import com.pritelor.mediastream.feature.semantics.MediaStreamSemantics
import com.pritelor.mediastream.feature.service.MediaStreamServiceProvider
import com.pritelor.mediastream.feature.view.components.LoadingIndicator
import com.pritelor.mediastream.feature.view.components.MediaStreamListComponent
import com.pritelor.mediastream.feature.view.components.MediaStreamPlayerContainer
import com.pritelor.mediastream.feature.view.components.MediaStreamVenueHeaderComponent
import com.pritelor.mediastream.feature.view.components.RefreshButton
import com.pritelor.mediastream.feature.view.model.ListSemantics
import com.pritelor.mediastream.feature.view.model.ListTheming
import com.pritelor.mediastream.feature.view.model.MediaStreamItemsUiState
import com.pritelor.mediastream.feature.view.model.MediaStreamItemsViewIntent
import com.pritelor.mediastream.feature.view.model.MediaStreamItemsViewModel
import com.pritelor.mediastream.feature.view.model.PlayerSemantics
import com.pritelor.mediastream.feature.view.model.RefreshButtonSemantics
import com.pritelor.mediastream.feature.view.model.RefreshButtonTheming
import com.pritelor.mediastream.feature.view.model.VenueHeaderSemantics
import com.pritelor.mediastream.feature.view.model.VenueHeaderTheming
import com.pritelor.mediastream.feature.view.model.rememberMediaStreamItemsScreenState
import com.pritelor.mediastream.feature.view.theme.MediaStreamTheme
import com.pritelor.mediastream.feature.view.util.fontDimensionResource
import kotlinx.coroutines.launch

/**
 * Stateful entry point that connects the view model and screen state to the Scaffold and the
 * stateless overload below.
 */
@Composable
internal fun MediaStreamScreen(
    config: MediaStreamConfig,
    theme: MediaStreamTheme,
    semantics: MediaStreamSemantics,
    serviceProvider: MediaStreamServiceProvider,
    viewModel: MediaStreamItemsViewModel,
    onTrack: (event: TrackEvent) -> Unit
) {
    // screenState supplies every theming and semantics object passed further down, and the suspend
    // handlers that the click lambdas launch.
    val screenState = rememberMediaStreamItemsScreenState(theme, semantics, serviceProvider, onTrack)
    // collectAsStateWithLifecycle only collects while the lifecycle is at least STARTED. Reading
    // viewState.value and playerState.value in the slots below makes those slots recompose
    // whenever a new state arrives.
    val viewState = viewModel.state.collectAsStateWithLifecycle()
    val playerState = viewModel.playerState.collectAsStateWithLifecycle()
    // remember has no keys here, so config.changeVenueVisible() is read once while this composable
    // stays in composition. A changed config is only seen after the screen leaves and re-enters
    // composition.
    val changeVenueVisible = remember {
        config.changeVenueVisible()
    }
    // This scope is cancelled when the screen leaves composition, so handlers that are still
    // suspended are cancelled with it.
    val scope = rememberCoroutineScope()

    Scaffold(
        topBar = {},
        bottomBar = {
            Column {
                // Each lambda is remembered and keyed on scope and screenState, so the container
                // gets the same instances across recompositions. onClickPlayer passes item = null
                // here, while the list's player click passes the item that was tapped.
                MediaStreamPlayerContainer(
                    theming = screenState.playerTheming,
                    buttonTheming = screenState.playerButtonTheming,
                    semantics = screenState.playerSemantics,
                    viewState = playerState.value,
                    onClick = remember(scope, screenState) {
                        { scope.launch { screenState.onShowDetails() } }
                    },
                    onClickPlayer = remember(scope, screenState) {
                        { scope.launch { screenState.onTogglePlayer(item = null) } }
                    },
                )
            }
        },
        containerColor = screenState.screenTheming.backgroundColor,
        contentWindowInsets = WindowInsets(left = 0.dp),
        content = { innerPadding ->
            Column(
                modifier = Modifier.padding(innerPadding)
            ) {
                // Calls the stateless overload. Every theming and semantics value comes from
                // screenState, and each callback is remembered so recompositions caused by a new
                // viewState don't create new lambdas.
                MediaStreamScreen(
                    theming = screenState.listTheming,
                    venueTheming = screenState.venueHeaderTheming,
                    semantics = screenState.listSemantics,
                    playerSemantics = screenState.playerSemantics,
                    venueSemantics = screenState.venueHeaderSemantics,
                    refreshTheming = screenState.refreshButtonTheming,
                    refreshSemantics = screenState.refreshButtonSemantics,
                    viewState = viewState.value,
                    changeVenueVisible = changeVenueVisible,
                    onClickItem = remember(scope, screenState) {
                        { item ->
                            scope.launch {
                                // Both calls run in order in one coroutine, so onShowDetails only
                                // starts after onSelectItem has returned. The details view
                                // therefore opens for the item that was just selected.
                                screenState.onSelectItem(item)
                                screenState.onShowDetails()
                            } }
                    },
                    onClickPlayer = remember(scope, screenState) {
                        { item -> scope.launch { screenState.onTogglePlayer(item = item) } }
                    },
                    onClickVenue = remember(screenState) {
                        { _ ->
                            if (changeVenueVisible) {
                                // The header gets this callback even when changing venue is
                                // hidden, so this check keeps venue taps from doing anything in
                                // that case.
                                screenState.onChangeVenue()
                            }
                        }
                    },
                    onRefreshClick = remember(viewModel) {
                        { viewModel.onIntent(MediaStreamItemsViewIntent.Refresh) }
                    }
                )
            }
        }
    )
}

/**
 * Stateless overload that only maps viewState to UI and forwards clicks. modifier is used only on
 * the list component. Every callback except onClickPlayer defaults to a no-op.
 */
@Composable
internal fun MediaStreamScreen(
    theming: ListTheming,
    venueTheming: VenueHeaderTheming,
    semantics: ListSemantics,
    playerSemantics: PlayerSemantics,
    venueSemantics: VenueHeaderSemantics,
    refreshTheming: RefreshButtonTheming,
    refreshSemantics: RefreshButtonSemantics,
    viewState: MediaStreamItemsUiState,
    changeVenueVisible: Boolean,
    modifier: Modifier = Modifier,
    onClickItem: (item: MediaStreamItem) -> Unit = {},
    onClickPlayer: (item: MediaStreamItem) -> Unit,
    onClickVenue: (eventItem: MediaStreamVenue) -> Unit = {},
    onRefreshClick: () -> Unit = {}
) {
    // Uninitialized and Loading show only a spinner. LoadingVenue and Success always show the
    // venue header, and Error shows it only when a venue is known.
    when (viewState) {

        MediaStreamItemsUiState.Uninitialized -> LoadingIndicator()

        MediaStreamItemsUiState.Loading -> LoadingIndicator()

        is MediaStreamItemsUiState.Unavailable -> MediaStreamUnavailable(
            theming,
            semantics
        )

        is MediaStreamItemsUiState.LoadingVenue -> {
            // The header and the spinner are emitted as siblings into the caller's Column, so the
            // spinner sits below the header.
            MediaStreamVenueHeaderComponent(venueTheming, venueSemantics, viewState.venue, changeVenueVisible, onClickVenue)
            LoadingIndicator()
        }

        is MediaStreamItemsUiState.Success -> {
            val venue = viewState.venue
            MediaStreamVenueHeaderComponent(venueTheming, venueSemantics, venue, changeVenueVisible, onClickVenue)
            // Items that are still Uninitialized show a spinner under the header. A Data list with
            // no items shows the empty message, and any other list is shown.
            when (val itemsData = viewState.items) {
                is MediaStreamItemsData.Uninitialized -> LoadingIndicator()

                is MediaStreamItemsData.Data -> {
                    when {
                            itemsData.value.isEmpty() -> MediaStreamEmpty(theming, semantics)
                        else -> MediaStreamListComponent(
                            theming,
                            playerSemantics,
                            itemsData.value,
                            onClickItem,
                            onClickPlayer,
                            modifier,
                        )
                    }
                }
            }
        }

        is MediaStreamItemsUiState.Error -> {
            // venue is nullable in Error. run binds it as this, so the header is drawn only when a
            // venue exists.
            viewState.venue?.run {
                MediaStreamVenueHeaderComponent(venueTheming, venueSemantics, this, changeVenueVisible, onClickVenue)
            }
            // The error view with refresh appears only when there are no items to show, which
            // means items are Uninitialized or Data is empty. For example, an Error that carries
            // Data with three items still shows those three items and no error text.
            when (val itemsData = viewState.items) {

                is MediaStreamItemsData.Uninitialized -> MediaStreamError(
                    theming,
                    semantics,
                    refreshTheming,
                    refreshSemantics,
                    onRefreshClick
                )

                is MediaStreamItemsData.Data -> {
                    when {
                            itemsData.value.isEmpty() -> MediaStreamError(
                                theming,
                            semantics,
                            refreshTheming,
                            refreshSemantics,
                            onRefreshClick
                        )
                        else -> MediaStreamListComponent(
                            theming,
                            playerSemantics,
                            itemsData.value,
                            onClickItem,
                            onClickPlayer,
                            modifier,
                        )
                    }
                }
            }
        }
    }
}

/**
 * Centres the empty-list message in a box that fills the available space, and offers no refresh
 * action.
 */
@Composable
internal fun MediaStreamEmpty(
    theming: ListTheming,
    semantics: ListSemantics,
) {
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        Text(text = semantics.emptyMessage,
            color = theming.messageTextColor,
            fontSize = fontDimensionResource(R.dimen.media_stream_screen_message_text_size),
            textAlign = TextAlign.Center)
    }
}

/**
 * Same layout as MediaStreamEmpty but shows the unavailable message. It has no refresh button,
 * unlike MediaStreamError.
 */
@Composable
internal fun MediaStreamUnavailable(
    theming: ListTheming,
    semantics: ListSemantics,
) {
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        Text(text = semantics.unavailableMessage,
            color = theming.messageTextColor,
            fontSize = fontDimensionResource(R.dimen.media_stream_screen_message_text_size),
            textAlign = TextAlign.Center)
    }
}

/**
 * Centres the error message with a refresh button below it. From the outer screen, onRefreshClick
 * sends MediaStreamItemsViewIntent.Refresh to the view model.
 */
@Composable
internal fun MediaStreamError(
    theming: ListTheming,
    semantics: ListSemantics,
    refreshTheming: RefreshButtonTheming,
    refreshSemantics: RefreshButtonSemantics,
    onRefreshClick: () -> Unit
) {
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = semantics.errorMessage,
            color = theming.messageTextColor,
            fontSize = fontDimensionResource(R.dimen.media_stream_screen_message_text_size),
            textAlign = TextAlign.Center
        )

        // This button is the only recovery control shown in the error state. Its click goes
        // straight to the onRefreshClick passed in.
        RefreshButton(refreshTheming, refreshSemantics, onRefreshClick)
    }
}
