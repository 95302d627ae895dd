/*
 * Draws the Discover UI from a DiscoverUiState. DiscoverScreen chooses a loading indicator, a
 * message or a lazy list of containers, and Container draws one container by its concrete UI-state
 * type; DiscoverMoreScreen reuses Container as well. Tapped items go out as Nav values and link
 * strings as Nav(link). Activity status changes reach a callback with the checklist, the new and
 * previous status, and the activity's id and title, which DiscoverScreen turns into an
 * AttendeeJourneyChecklistStatus intent. Theme colors are converted with parseColor where they are
 * used.
 */
package com.pritelor.library.feature.discover.view

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import com.pritelor.library.feature.discover.domain.model.attendeejourney.ActivityStatus
import com.pritelor.library.feature.discover.semantics.DiscoverSemantics
import com.pritelor.library.feature.discover.semantics.attendeejourney.AttendeeJourneySemantics
import com.pritelor.library.feature.discover.util.fontDimensionResource
import com.pritelor.library.feature.discover.util.parseColor
import com.pritelor.library.feature.discover.view.common.LoadingIndicator
import com.pritelor.library.feature.discover.view.common.SectionFooter
import com.pritelor.library.feature.discover.view.common.SectionHeader
import com.pritelor.library.feature.discover.view.common.WelcomeText
import com.pritelor.library.feature.discover.view.model.DiscoverViewIntent
import com.pritelor.library.feature.discover.view.model.attendeejourney.AttendeeJourneyUiState
import com.pritelor.library.feature.discover.view.model.container.ContainerUiState
import com.pritelor.library.feature.discover.view.model.container.ContainerViewState
import com.pritelor.library.feature.discover.view.model.discover.DiscoverUiState
import com.pritelor.library.feature.discover.view.model.entities.EntitiesUiState
import com.pritelor.library.feature.discover.view.model.quicklinks.QuickLinksSection
import com.pritelor.library.feature.discover.view.model.quicklinks.QuickLinksUiState
import com.pritelor.library.feature.discover.view.model.sessions.SessionsUiState
import com.pritelor.library.feature.discover.view.model.welcome.WelcomeUiState
import com.pritelor.library.feature.discover.view.sections.attendeejourney.AttendeeJourneyActivityItem
import com.pritelor.library.feature.discover.view.sections.entity.CollapsedEntitiesSection
import com.pritelor.library.feature.discover.view.sections.sessions.SessionContent
import com.pritelor.library.feature.discover.view.state.rememberAttendeeJourneySectionState
import com.pritelor.library.feature.discover.view.state.rememberDiscoverScreenState
import com.pritelor.library.feature.discover.view.state.rememberEntitiesSectionState
import com.pritelor.library.feature.discover.view.state.rememberSessionsSectionState
import com.pritelor.library.feature.discover.view.theme.DiscoverTheme
import com.pritelor.library.feature.schedule.R
import com.selbero.azimov.pojo.Nav

/**
 * The Discover screen: a loading indicator, the empty or error text, or the sequence's containers
 * in their sort order, each with its title and rows. A link opens through Nav; an activity's status
 * button sends its change to the view model.
 */
@Composable
fun DiscoverScreen(
    state: DiscoverUiState,
    theme: DiscoverTheme,
    semantics: DiscoverSemantics,
    attendeeJourneySemantics: AttendeeJourneySemantics,
    onIntent: (DiscoverViewIntent) -> Unit,
    modifier: Modifier = Modifier
) {
    // screenState.onNavigate is how this screen opens a Nav: tapped items pass theirs directly,
    // and links are wrapped with Nav(link) first.
    val screenState = rememberDiscoverScreenState(onIntent, theme)
    when (state) {
        // Uninitialized and Loading look the same, showing a loading indicator until a result
        // arrives.
        DiscoverUiState.Uninitialized, DiscoverUiState.Loading -> LoadingIndicator(modifier)
        // Empty and Error both go through Message with the theme's empty-title color; only the
        // string differs.
        DiscoverUiState.Empty -> Message(stringResource(R.string.discover_empty_title), theme, modifier)
        DiscoverUiState.Error -> Message(stringResource(R.string.discover_error_title), theme, modifier)
        is DiscoverUiState.Success -> LazyColumn(
            modifier = modifier
                .fillMaxSize()
                .background(theme.containerBackgroundColor.parseColor())
        ) {
            // Containers in the Empty state are dropped before layout, so they take no space. Ids
            // serve as lazy-list keys, so they must be unique, because LazyColumn throws on a
            // duplicate key. In the status callback, statuses.first is the new status and
            // statuses.second the undo status, activity.first is the id and activity.second the
            // title. A null maxVisibleCount is sent as Int.MAX_VALUE.
            items(state.containers.filter { it.currentState != ContainerViewState.Empty }, key = { it.id }) { container ->
                Container(
                    container,
                    theme,
                    semantics,
                    attendeeJourneySemantics,
                    screenState::onNavigate,
                    { checklist, statuses, activity ->
                        onIntent(
                            DiscoverViewIntent.AttendeeJourneyChecklistStatus(
                                activityId = activity.first,
                                activityTitle = activity.second,
                                activityStatus = statuses.first,
                                undoActivityStatus = statuses.second,
                                attendeeJourneyUiState = checklist,
                                maxVisibleCount = checklist.maxVisibleCount ?: Int.MAX_VALUE
                            )
                        )
                    },
                    onLink = { link -> screenState.onNavigate(Nav(link)) },
                    onAction = onIntent
                )
            }
        }
    }
}

/**
 * Shows the empty or error text in the theme's empty-title color with large padding. The padding
 * is added to the caller's modifier, so whatever the caller set still applies.
 */
@Composable
internal fun Message(text: String, theme: DiscoverTheme, modifier: Modifier) {
    Text(
        text = text,
        color = theme.emptyTitleTextColor.parseColor(),
        modifier = modifier.padding(dimensionResource(R.dimen.discover_padding_large))
    )
}

/**
 * One container: entities as a row of cards ([CollapsedEntitiesSection]); the others with their
 * title, their rows (quick-link tiles, attendee-journey activity cards, texts) and the "show more"
 * link. [onNavigate] opens a tapped item, [onActivityStatus] gets an activity's status change
 * (new and previous status, activity id and title).
 */
@Composable
internal fun Container(
    container: ContainerUiState,
    theme: DiscoverTheme,
    semantics: DiscoverSemantics,
    attendeeJourneySemantics: AttendeeJourneySemantics,
    onNavigate: (Nav) -> Unit,
    onActivityStatus: (AttendeeJourneyUiState, Pair<ActivityStatus, ActivityStatus>, Pair<String, String>) -> Unit,
    onLink: (String) -> Unit,
    onAction: (DiscoverViewIntent) -> Unit = {}
) {
    // The medium padding is applied vertically around each container and horizontally inside most
    // rows.
    val padding = dimensionResource(R.dimen.discover_padding_medium)
    // CollapsedEntitiesSection draws entity containers itself, and its tracking callback is a
    // no-op here. The return after it keeps the generic header, rows and footer below from being
    // drawn for an entity container.
    if (container is EntitiesUiState) {
        CollapsedEntitiesSection(
            state = container,
            entitiesSectionState = rememberEntitiesSectionState(theme, semantics),
            onItemClick = onNavigate,
            onTrack = {},
            onShowMore = onLink,
            modifier = Modifier.padding(vertical = padding)
        )
        return
    }
    Column(modifier = Modifier.fillMaxWidth().padding(vertical = padding)) {
        // A welcome container's title is drawn as its large welcome text instead of a section
        // header. An empty title gets no header for any type.
        if (container.title.isNotEmpty() && container !is WelcomeUiState) {
            SectionHeader(title = container.title, color = theme.containerTitleTextColor.parseColor())
        }
        // While a container loads, only its header (if any) and a loading indicator are shown.
        // return@Column leaves the column's lambda, so neither the rows nor the show-more footer
        // appear until the state changes.
        if (container.currentState == ContainerViewState.Loading) {
            LoadingIndicator()
            return@Column
        }
        when (container) {
            is WelcomeUiState -> {
                // The title is capped at two lines and the subtitle, below, at three. Each uses
                // its font size as its line height.
                WelcomeText(
                    modifier = Modifier.padding(horizontal = padding),
                    text = container.title,
                    fontSize = fontDimensionResource(R.dimen.discover_header_font),
                    color = theme.welcomeTitleTextColor.parseColor(),
                    lineHeight = fontDimensionResource(R.dimen.discover_header_font),
                    maxLines = 2
                )
                WelcomeText(
                    modifier = Modifier.padding(horizontal = padding),
                    text = container.subtitle,
                    fontSize = fontDimensionResource(R.dimen.discover_container_subtitle_font),
                    color = theme.welcomeSubtitleTextColor.parseColor(),
                    lineHeight = fontDimensionResource(R.dimen.discover_container_subtitle_font),
                    maxLines = 3
                )
                // The action row appears only when the state has an action; the transformer keeps
                // one only if its text is non-empty. Tapping the row sends action.link to onLink.
                container.action?.let { action -> Row(action.text, theme.welcomeActionButtonTextColor.parseColor()) { onLink(action.link) } }
            }
            is QuickLinksUiState -> QuickLinksSection(
                state = container,
                darkMuteOverlayColor = theme.quickLinksDarkOverlayColor.parseColor(),
                quickLinkFontColor = theme.quickLinksFontColor.parseColor(),
                onItemClick = onNavigate
            )
            is SessionsUiState -> {
                // A single section state is shared by every session row of this container.
                val sectionState = rememberSessionsSectionState(theme, semantics)
                // showDivider is false only for the last session, so three sessions get dividers
                // after the first and second. Session action buttons go out as
                // DiscoverViewIntent.Action through onAction, which defaults to doing nothing.
                container.sessions.forEachIndexed { index, session ->
                    SessionContent(
                        scheduleItem = session,
                        sessionsSectionState = sectionState,
                        onItemClick = onNavigate,
                        actionModelOnClick = { onAction(DiscoverViewIntent.Action(it)) },
                        onTrack = {},
                        showDivider = index < container.sessions.lastIndex,
                        color = sectionState.containerBackgroundColor,
                        modifier = Modifier.padding(horizontal = padding)
                    )
                }
            }
            is AttendeeJourneyUiState -> {
                // A single section state is shared by every activity card of this checklist.
                val sectionState = rememberAttendeeJourneySectionState(theme, attendeeJourneySemantics)
                // Each card reports its pair of statuses and its pair of id and title. The
                // container is added here, so the caller gets the checklist the activity belongs
                // to.
                container.attendeeJourneyActivities.forEach { activity ->
                    AttendeeJourneyActivityItem(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = padding, vertical = dimensionResource(R.dimen.discover_padding_small)),
                        listId = container.listId,
                        activity = activity,
                        activitySectionState = sectionState,
                        onStatusButtonClick = { statuses, ids -> onActivityStatus(container, statuses, ids) },
                        onTrack = {},
                        toDetailsScreenClick = onNavigate
                    )
                }
            }
        }
        // Only session and attendee-journey containers supply a deeplink; every other type gets an
        // empty string, which hides the footer.
        val deeplink = when (container) {
            is SessionsUiState -> container.deeplink.toString()
            is AttendeeJourneyUiState -> container.deeplink.toString()
            else -> ""
        }
        // The footer appears only for a non-empty link.
        if (deeplink.isNotEmpty()) {
            // SectionFooter hands back a nullable link; a null one is dropped instead of reaching
            // onLink.
            SectionFooter(
                text = semantics.showMoreButtonTitle(),
                color = theme.containerShowMoreButtonTextColor.parseColor(),
                fontSize = fontDimensionResource(R.dimen.discover_container_subtitle_font),
                deeplink = deeplink,
                onShowMore = { it?.let(onLink) }
            )
        }
    }
}

/**
 * A full-width text line with small padding, clickable only when onClick is non-null. clickable
 * comes before padding in the chain, so the padding is part of the tap area.
 */
@Composable
private fun Row(text: String, color: Color, onClick: (() -> Unit)?) {
    Text(
        text = text,
        color = color,
        modifier = Modifier
            .fillMaxWidth()
            .let { if (onClick != null) it.clickable(onClick = onClick) else it }
            .padding(dimensionResource(R.dimen.discover_padding_small))
    )
}
