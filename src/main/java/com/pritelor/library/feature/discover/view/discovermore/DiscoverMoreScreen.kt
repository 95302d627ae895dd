package com.pritelor.library.feature.discover.view.discovermore

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.pritelor.library.feature.discover.domain.model.attendeejourney.ActivityStatus
import com.pritelor.library.feature.discover.semantics.DiscoverSemantics
import com.pritelor.library.feature.discover.semantics.attendeejourney.AttendeeJourneySemantics
import com.pritelor.library.feature.discover.util.parseColor
import com.pritelor.library.feature.discover.view.Container
import com.pritelor.library.feature.discover.view.Message
import com.pritelor.library.feature.discover.view.model.attendeejourney.AttendeeJourneyUiState
import com.pritelor.library.feature.discover.view.model.discovermore.DiscoverMoreUiState
import com.pritelor.library.feature.discover.view.theme.DiscoverTheme
import com.pritelor.library.feature.schedule.R
import com.selbero.azimov.pojo.Nav

/**
 * The Discover More screen: the one container of its state with all its rows, drawn as the Discover
 * screen draws its containers; the empty text while no container is named. A link opens through
 * [onLink], a tapped item through [onNavigate]; an activity's status change goes to [onActivityStatus].
 */
@Composable
fun DiscoverMoreScreen(
    state: DiscoverMoreUiState,
    theme: DiscoverTheme,
    semantics: DiscoverSemantics,
    attendeeJourneySemantics: AttendeeJourneySemantics,
    onNavigate: (Nav) -> Unit,
    onActivityStatus: (AttendeeJourneyUiState, Pair<ActivityStatus, ActivityStatus>, Pair<String, String>) -> Unit,
    onLink: (String) -> Unit,
    modifier: Modifier = Modifier
) {
    val container = state.container
    if (container == null) {
        Message(stringResource(R.string.discover_empty_title), theme, modifier)
        return
    }
    Column(
        modifier = modifier
            .fillMaxSize()
            .background(theme.containerBackgroundColor.parseColor())
            .verticalScroll(rememberScrollState())
    ) {
        Container(container, theme, semantics, attendeeJourneySemantics, onNavigate, onActivityStatus, onLink)
    }
}
