/*
 * Shows the media stream venue list screen. The internal entry composable builds a remembered
 * screen state from theme, semantics, service provider and tracking callback. It collects the view
 * model's venue and player flows, puts the player container in the Scaffold bottom bar and the
 * stateless list overload in the body. That overload picks what to show from the UI state: a
 * spinner while uninitialized or loading, a message with a refresh button for error or empty, a
 * message alone for unavailable, and the list on success. Refresh sends a Load intent to the view
 * model, while item selection and player clicks go to the screen state.
 */
package com.pritelor.mediastream.feature.view.venuelist

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.pritelor.analytics2.domain.TrackEvent
import com.pritelor.mediastream.R
import com.pritelor.mediastream.feature.domain.model.MediaStreamVenue
import com.pritelor.mediastream.feature.semantics.MediaStreamSemantics
import com.pritelor.mediastream.feature.service.MediaStreamServiceProvider
import com.pritelor.mediastream.feature.view.components.LoadingIndicator
import com.pritelor.mediastream.feature.view.components.MediaStreamPlayerContainer
import com.pritelor.mediastream.feature.view.components.MediaStreamVenueListComponent
import com.pritelor.mediastream.feature.view.components.RefreshButton
import com.pritelor.mediastream.feature.view.model.ListSemantics
import com.pritelor.mediastream.feature.view.model.MediaStreamVenuesUiState
import com.pritelor.mediastream.feature.view.model.MediaStreamVenuesViewIntent
import com.pritelor.mediastream.feature.view.model.MediaStreamVenuesViewModel
import com.pritelor.mediastream.feature.view.model.RefreshButtonSemantics
import com.pritelor.mediastream.feature.view.model.RefreshButtonTheming
import com.pritelor.mediastream.feature.view.model.VenueListTheming
import com.pritelor.mediastream.feature.view.model.rememberMediaStreamVenuesScreenState
import com.pritelor.mediastream.feature.view.theme.MediaStreamTheme
import com.pritelor.mediastream.feature.view.util.fontDimensionResource
import kotlinx.coroutines.launch

/**
 * Two composables share this name and are told apart by their parameter types; this internal one
 * wires state and callbacks, and the public one only draws a given UI state.
 */
@Composable
internal fun MediaStreamVenuesScreen(
	theme: MediaStreamTheme,
	semantics: MediaStreamSemantics,
	serviceProvider: MediaStreamServiceProvider,
	viewModel: MediaStreamVenuesViewModel,
	onTrack: (TrackEvent) -> Unit
) {
	// Every theming, semantics and handler value passed to the children below is read from this
	// one remembered object.
	val screenState =
		rememberMediaStreamVenuesScreenState(
			theme = theme,
			semantics = semantics,
			serviceProvider = serviceProvider,
			onTrack = onTrack
		)
	// The lifecycle-aware collection stops while the lifecycle is below its active state, and the
	// delegated read recomposes this screen whenever a new state is emitted.
	val venuesState by viewModel.state.collectAsStateWithLifecycle()
	val playerState by viewModel.playerState.collectAsStateWithLifecycle()
	// The detail and player handlers run in coroutines from this scope, so any still running are
	// cancelled when this composable leaves composition.
	val scope = rememberCoroutineScope()
	// Only left is given, and the other sides also default to zero, so the Scaffold reserves no
	// system-bar space; innerPadding then reflects only the bar slots.
	val contentWindowInsets =
		WindowInsets(left = 0.dp)
	Scaffold(
		topBar = {},
		bottomBar = {
			MediaStreamPlayerContainer(
				theming = screenState.playerTheming,
				buttonTheming = screenState.playerButtonTheming,
				semantics = screenState.playerSemantics,
				viewState = playerState,
				onClick = { scope.launch { screenState.onShowDetails() } },
				onClickPlayer = { scope.launch { screenState.onTogglePlayer(null) } }
			)
		},
		containerColor = screenState.screenTheming.backgroundColor,
		contentWindowInsets = contentWindowInsets
	) { innerPadding ->
		Column(
			modifier = Modifier.padding(innerPadding),
			verticalArrangement = Arrangement.Top,
			horizontalAlignment = Alignment.Start
		) {
			// No modifier is passed, so the list gets the default empty Modifier.
			MediaStreamVenuesScreen(
				theming = screenState.venueListTheming,
				semantics = screenState.listSemantics,
				refreshTheming = screenState.refreshButtonTheming,
				refreshSemantics = screenState.refreshButtonSemantics,
				viewState = venuesState,
				onSelectItem = { screenState.onSelectItem(it) },
				onRefreshClick = { viewModel.onIntent(MediaStreamVenuesViewIntent.Load) }
			)
		}
	}
}

@Composable
fun MediaStreamVenuesScreen(
	theming: VenueListTheming,
	semantics: ListSemantics,
	refreshTheming: RefreshButtonTheming,
	refreshSemantics: RefreshButtonSemantics,
	viewState: MediaStreamVenuesUiState,
	modifier: Modifier = Modifier,
	onSelectItem: (MediaStreamVenue) -> Unit = {},
	onRefreshClick: () -> Unit = {}
) {
	// Uninitialized and Loading both map to the same spinner, so the user cannot tell them apart.
	when (viewState) {
		MediaStreamVenuesUiState.Uninitialized ->
			LoadingIndicator()
		
		MediaStreamVenuesUiState.Loading ->
			LoadingIndicator()
		
		MediaStreamVenuesUiState.Error ->
			VenuesError(
				theming = theming,
				semantics = semantics,
				refreshTheming = refreshTheming,
				refreshSemantics = refreshSemantics,
				onRefreshClick = onRefreshClick
			)
			
		MediaStreamVenuesUiState.Empty ->
			VenuesEmpty(
				theming = theming,
				semantics = semantics,
				refreshTheming = refreshTheming,
				refreshSemantics = refreshSemantics,
				onRefreshClick = onRefreshClick
			)
			
		is MediaStreamVenuesUiState.Unavailable ->
			VenuesUnavailable(
				theming = theming,
				semantics = semantics
			)
			
		is MediaStreamVenuesUiState.Success ->
			MediaStreamVenueListComponent(
				theming = theming,
				listItems = viewState.items,
				onClickItem = onSelectItem,
				modifier = modifier
			)
	}
}

/**
 * Same layout as VenuesError; only the message taken from semantics differs, so a layout change
 * should be made in both.
 */
@Composable
fun VenuesEmpty(
	theming: VenueListTheming,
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
			text = semantics.emptyMessage,
			color = theming.messageTextColor,
			fontSize = fontDimensionResource(R.dimen.media_stream_screen_message_text_size),
			textAlign = TextAlign.Center
		)
		// Clicking it runs the caller's refresh callback, which from the entry screen sends a Load
		// intent.
		RefreshButton(
			theming = refreshTheming,
			semantics = refreshSemantics,
			onClick = onRefreshClick
		)
	}
}

/**
 * Unlike the empty and error views this has no refresh button, so the user has no retry action
 * from this state.
 */
@Composable
fun VenuesUnavailable(
	theming: VenueListTheming,
	semantics: ListSemantics
) {
	// A Box is enough here since it centers a single text child.
	Box(
		modifier = Modifier.fillMaxSize(),
		contentAlignment = Alignment.Center
	) {
		Text(
			text = semantics.unavailableMessage,
			color = theming.messageTextColor,
			fontSize = fontDimensionResource(R.dimen.media_stream_screen_message_text_size),
			textAlign = TextAlign.Center
		)
	}
}

@Composable
fun VenuesError(
	theming: VenueListTheming,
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
		RefreshButton(
			theming = refreshTheming,
			semantics = refreshSemantics,
			onClick = onRefreshClick
		)
	}
}
