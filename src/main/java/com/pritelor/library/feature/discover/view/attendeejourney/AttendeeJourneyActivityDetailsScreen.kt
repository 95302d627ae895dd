/*
 * Renders the detail page for one attendee journey activity. The page has a scrollable body
 * (image, title, subtitle, status indicator, description, action link), a footer of status
 * buttons, and a snackbar that offers undo. The stateful entry point collects the view model's UI
 * state and snackbar data with lifecycle awareness, builds theme-based section state, and passes
 * everything to a stateless overload that lays out the Scaffold. Status clicks leave through
 * onIntent as ChangeActivityStatus intents and are also reported through onTrack. Each new
 * snackbar data value shows a snackbar whose action sends the reverse intent with undo set.
 */
package com.pritelor.library.feature.discover.view.attendeejourney

import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Divider
import androidx.compose.material.Scaffold
import androidx.compose.material.SnackbarHost
import androidx.compose.material.SnackbarHostState
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.pritelor.analytics2.domain.TrackEvent
import com.pritelor.library.feature.discover.analytics.MarkActivityStatus
import com.pritelor.library.feature.discover.analytics.MarkActivityTrackEvent
import com.pritelor.library.feature.discover.domain.model.attendeejourney.ActivityStatus
import com.pritelor.library.feature.discover.domain.model.attendeejourney.AttendeeJourneyActivity
import com.pritelor.library.feature.discover.semantics.attendeejourney.AttendeeJourneySemantics
import com.pritelor.library.feature.discover.util.fontDimensionResource
import com.pritelor.library.feature.discover.util.setUndoActionLabel
import com.pritelor.library.feature.discover.util.toastMessage
import com.pritelor.library.feature.discover.view.common.LoadingIndicator
import com.pritelor.library.feature.discover.view.common.SnackBar
import com.pritelor.library.feature.discover.view.model.DiscoverViewIntent
import com.pritelor.library.feature.discover.view.model.attendeejourney.ActivityDetailsViewState
import com.pritelor.library.feature.discover.view.model.attendeejourney.AttendeeJourneyActivityDetailsUiState
import com.pritelor.library.feature.discover.view.model.attendeejourney.AttendeeJourneyActivityDetailsViewModel
import com.pritelor.library.feature.discover.view.model.attendeejourney.snackbar.AttendeeJourneyDetailsSnackBarData
import com.pritelor.library.feature.discover.view.sections.attendeejourney.AttendeeJourneyActivityButtonSet
import com.pritelor.library.feature.discover.view.sections.attendeejourney.AttendeeJourneyActivityIndicator
import com.pritelor.library.feature.discover.view.state.AttendeeJourneySectionState
import com.pritelor.library.feature.discover.view.state.rememberAttendeeJourneySectionState
import com.pritelor.library.feature.discover.view.state.rememberDiscoverScreenState
import com.pritelor.library.feature.discover.view.theme.DiscoverTheme
import com.pritelor.library.feature.discover.view.theme.boldFontFamily
import com.pritelor.library.feature.schedule.R
import com.selbero.azimov.pojo.Nav

/**
 * Stateful entry point. It owns the snackbar host state, reads state from the view model, and
 * wires the action-link navigation to the discover screen state. Everything it gathers goes to the
 * stateless overload below, so previews and tests can call that overload without a view model.
 */
@Composable
fun AttendeeJourneyActivityDetailsScreen(
    modifier: Modifier = Modifier,
    theme: DiscoverTheme,
    source: String?,
    attendeeJourneySemantics: AttendeeJourneySemantics,
    viewModel: AttendeeJourneyActivityDetailsViewModel,
    onIntent: (AttendeeJourneyActivityDetailsIntent) -> Unit,
    onTrack: (TrackEvent) -> Unit,
) {
    val context = LocalContext.current
    // Collection pauses while the lifecycle is below STARTED, so updates from the view model are
    // not drawn while the screen is in the background.
    val attendeeJourneyUiState by viewModel.state.collectAsStateWithLifecycle()
    // Remembered so the same host, and any snackbar it is showing, survives recomposition. The
    // effect below writes to this host and the Scaffold reads from it.
    val snackBarState = remember { SnackbarHostState() }
    // Null means there is nothing to announce. Each non-null value describes one status change and
    // the status that undo should restore.
    val snackBarDataState by viewModel.snackBarData.collectAsStateWithLifecycle()

    // Built with a no-op intent handler because discover intents are not handled on this screen.
    // In this file it is used only for its onNavigate reference.
    val discoverScreenState = rememberDiscoverScreenState(
        onIntent = remember { { _: DiscoverViewIntent -> } },
        theme = theme,
    )

    val sectionState = rememberAttendeeJourneySectionState(
        theme = theme,
        semantics = attendeeJourneySemantics,
    )

    // Keyed on onIntent so children receive the same lambda instance until the caller supplies a
    // different onIntent. This avoids needless recomposition of the footer.
    val onActivityStatusClick = remember(onIntent) {
        { intent: AttendeeJourneyActivityDetailsIntent.ChangeActivityStatus -> onIntent(intent) }
    }

    // Keyed on the snackbar data, so each new value cancels the previous coroutine and starts a
    // new one. Because showSnackbar suspends until the snackbar is dismissed, a newer status
    // change replaces a pending message instead of queuing behind it.
    LaunchedEffect(snackBarDataState) {
        // A null value launches the effect but shows nothing.
        snackBarDataState?.let { snackBarData ->
            val snackBarMessage = snackBarData.activityStatus.toastMessage(
                showUndoLabel = snackBarData.undo,
                attendeeJourneySemantics = attendeeJourneySemantics,
            ) ?: ""
            // The returned SnackbarResult is ignored. Undo is triggered by the custom snackbar's
            // actionClick in the stateless overload, not by this result.
            snackBarState.showSnackbar(
                snackBarMessage,
                snackBarData.setUndoActionLabel(context),
            )
        }
    }

    // Delegates to the stateless overload. The remembered navigation reference and status callback
    // keep the parameters stable across recompositions.
    AttendeeJourneyActivityDetailsScreen(
        modifier = modifier,
        source = source,
        viewState = attendeeJourneyUiState,
        sectionState = sectionState,
        onIntent = onIntent,
        onActionClick = remember(discoverScreenState) {
            // Bound reference, remembered so a new function object is created only when the
            // discover screen state instance changes.
            discoverScreenState::onNavigate
        },
        snackState = snackBarState,
        snackBarData = snackBarDataState,
        onTrack = onTrack,
        onActivityStatusClick = onActivityStatusClick,
    )
}

/**
 * Stateless layout. The bottom bar and body both switch on detailViewState. The snackbar host
 * reads snackBarData to build the undo intent.
 */
@Composable
fun AttendeeJourneyActivityDetailsScreen(
    modifier: Modifier = Modifier,
    source: String?,
    viewState: AttendeeJourneyActivityDetailsUiState,
    sectionState: AttendeeJourneySectionState,
    snackState: SnackbarHostState,
    snackBarData: AttendeeJourneyDetailsSnackBarData?,
    onIntent: (AttendeeJourneyActivityDetailsIntent) -> Unit,
    onActionClick: (Nav) -> Unit,
    onTrack: (TrackEvent) -> Unit,
    onActivityStatusClick: (AttendeeJourneyActivityDetailsIntent.ChangeActivityStatus) -> Unit,
) {
    Scaffold(
        modifier = modifier.background(Color.Transparent),
        bottomBar = {
            when (viewState.detailViewState) {
                // The footer appears only in the Data state and only when an activity is present.
                // Loading and Empty states, or Data with a null activity, leave the bottom bar
                // blank.
                ActivityDetailsViewState.Data -> {
                    viewState.attendeeJourneyActivity
                        ?.let { activity ->
                            val onItemStatusClick = remember(onActivityStatusClick, viewState, source, onTrack, activity) {
                                { status: Pair<ActivityStatus, ActivityStatus>, activityId: Pair<String, String> ->
                                    onActivityStatusClick(
                                        AttendeeJourneyActivityDetailsIntent.ChangeActivityStatus(
                                            activityId = activityId.first,
                                            activityStatus = status.first,
                                            undoActivityStatus = status.second,
                                            attendeeJourneyUiState = viewState,
                                            source = source,
                                        )
                                    )
                                    // Tracked after the intent is sent. A null source becomes an
                                    // empty string, trackName is always empty, and the action is
                                    // the enum name of the newly chosen status.
                                    onTrack(
                                        MarkActivityTrackEvent(
                                            MarkActivityStatus(
                                                source = source.orEmpty(),
                                                trackName = "",
                                                activityId = activity.id,
                                                activityTitle = activity.title,
                                                action = status.first.name
                                            )
                                        )
                                    )
                                }
                            }
                            // The footer forwards the raw pairs from the button set to the lambda
                            // above.
                            ActivityDetailsFooter(
                                modifier = Modifier.wrapContentHeight(),
                                activity = activity,
                                sectionState = sectionState,
                                onActivityStatusClick = onItemStatusClick
                            )
                        }
                }

                else -> {
                    // No footer
                }
            }
        },
        snackbarHost = {
            SnackbarHost(
                modifier = Modifier.background(Color.Transparent),
                hostState = snackState,
                snackbar = { data ->
                    val onUndoClick = remember(snackBarData, onIntent, source) {
                        {
                            // Undo does nothing if the snackbar data has become null while the
                            // snackbar is still on screen.
                            if (snackBarData != null) {
                                // The two statuses are swapped relative to the original change:
                                // the undo status becomes the target and the applied status
                                // becomes the new undo target. The UI state saved in the snackbar
                                // data is sent along, and undo = true marks this as a reversal.
                                onIntent(
                                    AttendeeJourneyActivityDetailsIntent.ChangeActivityStatus(
                                        activityId = snackBarData.activityId,
                                        activityStatus = snackBarData.undoActivityStatus,
                                        undoActivityStatus = snackBarData.activityStatus,
                                        attendeeJourneyUiState = snackBarData.attendeeJourneyUiState,
                                        source = source,
                                        undo = true,
                                    )
                                )
                            }
                        }
                    }
                    SnackBar(
                        message = data.message,
                        actionLabel = data.actionLabel ?: "",
                        icon = R.drawable.ic_checkmark_on,
                        actionClick = onUndoClick,
                    )
                }
            )
        },
        backgroundColor = colorResource(id = com.selbero.azimov.R.color.default_main_bg),
    ) { paddingValues ->
        Box(
            modifier = modifier
                .fillMaxSize()
                .padding(paddingValues)
        ) {
            // The body mirrors the footer's switch. It shows a spinner while loading, shows the
            // content only for Data with a non-null activity, and shows nothing for Empty.
            when (viewState.detailViewState) {
                ActivityDetailsViewState.Loading -> {
                    LoadingIndicator()
                }

                ActivityDetailsViewState.Data -> {
                    viewState.attendeeJourneyActivity
                        ?.let { attendeeJourneyActivity ->
                            ActivityDetailsBodyContent(
                                activity = attendeeJourneyActivity,
                                sectionState = sectionState,
                                onActionClick = onActionClick,
                            )
                        }
                }

                // Empty state shows a blank area in the Scaffold's background colour.
                ActivityDetailsViewState.Empty -> Unit
            }
        }
    }
}

/**
 * Adapter that flattens the domain activity and themed section state into plain values for the
 * layout overload below.
 */
@Composable
fun ActivityDetailsBodyContent(
    modifier: Modifier = Modifier,
    activity: AttendeeJourneyActivity,
    sectionState: AttendeeJourneySectionState,
    onActionClick: (Nav) -> Unit,
) {
    // Remembered per activity and callback, so the click handler is rebuilt only when either one
    // changes.
    val onActivityActionClick = remember(activity, onActionClick) {
        {
            // The action link is parsed into a Uri, wrapped in Nav, and passed to onActionClick.
            // From the stateful entry point this is the discover screen state's onNavigate.
            onActionClick(Nav(Uri.parse(activity.actionLink)))
        }
    }
    // A null subtitle or description becomes an empty string. Its Text still takes part in the
    // layout, so the spacers around it remain.
    ActivityDetailsBodyContent(
        modifier = modifier,
        pictureUrl = activity.pictureUrl,
        activityTitle = activity.title,
        activityTitleColor = sectionState.activityTitleTextColor,
        activitySubtitle = activity.subtitle.orEmpty(),
        activitySubtitleColor = sectionState.activitySubtitleTextColor,
        activityDescription = activity.description.orEmpty(),
        activityDescriptionColor = sectionState.activityDescriptionTextColor,
        sectionHeaderBackgroundColor = sectionState.activityDetailsSectionHeaderBackgroundColor,
        sectionHeaderTitleColor = sectionState.activityDetailsSectionHeaderTitleColor,
        activityActionTitle = activity.actionTitle,
        deeplinkUrlTextColor = sectionState.activityDetailsDeeplinkUrlTextColor,
        incompleteStatusLabel = sectionState.incompleteStatusTitle,
        incompleteStatusColor = sectionState.incompleteStatusColor,
        completedStatusLabel = sectionState.completedStatusTitle,
        completedStatusColor = sectionState.completedStatusColor,
        skippedStatusLabel = sectionState.skippedStatusTitle,
        skippedStatusColor = sectionState.skippedStatusColor,
        expiredStatusLabel = sectionState.expiredStatusTitle,
        expiredStatusColor = sectionState.expiredActivityStatusColor,
        isExpired = activity.isExpired,
        activityStatus = activity.status,
        onActivityActionClick = onActivityActionClick,
    )
}

/**
 * Pure layout overload. It takes only strings, colours and a click callback, so it renders without
 * any view model or domain objects. The defaults for headerPadding and sectionHeaderText let
 * callers override the spacing and header text.
 */
@Composable
fun ActivityDetailsBodyContent(
    modifier: Modifier = Modifier,
    pictureUrl: String?,
    activityTitle: String,
    activityTitleColor: Color,
    activitySubtitle: String,
    activitySubtitleColor: Color,
    activityDescription: String,
    activityDescriptionColor: Color,
    sectionHeaderBackgroundColor: Color,
    sectionHeaderTitleColor: Color,
    activityActionTitle: String,
    deeplinkUrlTextColor: Color,
    incompleteStatusLabel: String,
    incompleteStatusColor: Color,
    completedStatusLabel: String,
    completedStatusColor: Color,
    skippedStatusLabel: String,
    skippedStatusColor: Color,
    expiredStatusLabel: String,
    expiredStatusColor: Color,
    isExpired: Boolean,
    activityStatus: ActivityStatus,
    headerPadding: Dp = 16.dp,
    sectionHeaderText: String = stringResource(R.string.attendee_journey_activity_details_description_header),
    onActivityActionClick: () -> Unit,
) {
    // Without an image at the top, the content needs the system bar insets.
    val shouldIncludeStatusBarInsets = pictureUrl.isNullOrEmpty()
    // The whole body scrolls as one Column, so long descriptions push the action link further down
    // instead of clipping it.
    Column(
        modifier = modifier
            .verticalScroll(rememberScrollState())
            .then(
                if (shouldIncludeStatusBarInsets) {
                    // Only the top and horizontal system bar sides are applied. The bottom inset
                    // is not added here.
                    Modifier
                        .windowInsetsPadding(
                            insets = WindowInsets.systemBars.only(
                                sides = WindowInsetsSides.Horizontal.plus(WindowInsetsSides.Top),
                            ),
                        )
                } else {
                    // The empty Modifier adds nothing, leaving the image free to extend under the
                    // status bar.
                    Modifier
                }
            )
    ) {
        // The Row stays empty when there is no picture. The same null-or-empty check sets
        // shouldIncludeStatusBarInsets.
        Row {
            pictureUrl?.takeIf { it.isNotEmpty() }
                ?.let { url ->
                    val context = LocalContext.current
                    // Loads the image asynchronously with a crossfade, at a fixed height and full
                    // width. FillWidth scales the image to the available width and keeps its
                    // aspect ratio. The action title doubles as the accessibility description.
                    AsyncImage(
                        model = ImageRequest
                            .Builder(context)
                            .data(url)
                            .crossfade(true)
                            .build(),
                        contentDescription = activityActionTitle,
                        modifier = Modifier
                            .height(dimensionResource(R.dimen.attendee_journey_checklist_activity_image_height))
                            .fillMaxWidth(),
                        contentScale = ContentScale.FillWidth,
                    )
                }
        }
        // Vertical rhythm between the header elements comes from the shared discover padding
        // dimensions rather than literal dp values.
        Spacer(modifier = Modifier.height(dimensionResource(R.dimen.discover_padding_medium)))
        // The title uses the bold family together with FontWeight.Bold, matching the section
        // header and action link below.
        Text(
            text = activityTitle,
            modifier = Modifier.padding(horizontal = headerPadding),
            color = activityTitleColor,
            fontSize = fontDimensionResource(R.dimen.activity_details_title_font),
            fontWeight = FontWeight.Bold,
            fontFamily = boldFontFamily,
        )
        Spacer(modifier = Modifier.height(dimensionResource(R.dimen.discover_padding_smaller)))
        Text(
            text = activitySubtitle,
            modifier = Modifier.padding(horizontal = headerPadding),
            color = activitySubtitleColor,
            fontSize = fontDimensionResource(R.dimen.activity_details_subtitle_font),
        )
        Spacer(modifier = Modifier.height(dimensionResource(R.dimen.discover_padding_smaller)))
        // isAvailable is always true on this screen. Whether the expired label is shown depends
        // only on isExpired together with the status.
        AttendeeJourneyActivityIndicator(
            modifier = Modifier.padding(horizontal = dimensionResource(R.dimen.discover_padding_medium)),
            activityStatus = activityStatus,
            incompleteStatusLabel = incompleteStatusLabel,
            incompleteStatusColor = incompleteStatusColor,
            completedStatusLabel = completedStatusLabel,
            completedStatusColor = completedStatusColor,
            skippedStatusLabel = skippedStatusLabel,
            skippedStatusColor = skippedStatusColor,
            expiredStatusLabel = expiredStatusLabel,
            expiredStatusColor = expiredStatusColor,
            isExpired = isExpired,
            isAvailable = true,
        )
        // The larger gap separates the status block from the description section.
        Spacer(modifier = Modifier.height(dimensionResource(R.dimen.discover_padding_large)))
        // The header background spans the full width, while its text is inset by headerPadding
        // like the other text blocks.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(sectionHeaderBackgroundColor),
        ) {
            Text(
                text = sectionHeaderText,
                modifier = Modifier.padding(horizontal = headerPadding),
                color = sectionHeaderTitleColor,
                fontSize = fontDimensionResource(R.dimen.activity_details_section_header_font),
                fontWeight = FontWeight.Bold,
                fontFamily = boldFontFamily,
            )
        }
        // Uses the same small gap as the spacer after the description, so the description sits
        // evenly between the header and the action link.
        Spacer(modifier = Modifier.height(dimensionResource(R.dimen.discover_padding_small)))
        Text(
            text = activityDescription,
            modifier = Modifier.padding(horizontal = headerPadding),
            color = activityDescriptionColor,
            fontSize = fontDimensionResource(R.dimen.activity_details_description_font),
        )
        Spacer(modifier = Modifier.height(dimensionResource(R.dimen.discover_padding_small)))
        // The click target is the Box wrapping the text and its horizontal padding, so the padding
        // area also responds to taps.
        Box(
            modifier = Modifier.clickable(onClick = { onActivityActionClick() })
        ) {
            Text(
                text = activityActionTitle,
                modifier = Modifier.padding(horizontal = headerPadding),
                color = deeplinkUrlTextColor,
                fontSize = fontDimensionResource(R.dimen.activity_details_deeplink_url_font),
                fontWeight = FontWeight.Bold,
                fontFamily = boldFontFamily,
            )
        }
    }
}

/**
 * Footer shown in the Scaffold's bottom bar. It draws a separator and the status buttons on the
 * themed footer background.
 */
@Composable
fun ActivityDetailsFooter(
    modifier: Modifier = Modifier,
    activity: AttendeeJourneyActivity,
    sectionState: AttendeeJourneySectionState,
    onActivityStatusClick: (Pair<ActivityStatus, ActivityStatus>, Pair<String, String>) -> Unit,
) {
    Column(
        modifier = modifier
            .background(sectionState.activityDetailsBottomFooterBackgroundColor)
            .fillMaxWidth(),
    ) {
        // The separator's thickness reuses the smallest discover padding dimension.
        Divider(
            modifier = Modifier
                .fillMaxWidth(),
            color = sectionState.activityDetailsBottomFooterSeparatorColor,
            thickness = dimensionResource(R.dimen.discover_padding_smallest),
        )
        // DETAILS layout selects this screen's button arrangement. The button set reports each
        // choice as a (new, undo) status pair plus an id pair, which is forwarded unchanged to
        // onActivityStatusClick.
        AttendeeJourneyActivityButtonSet(
            modifier = Modifier
                .padding(
                    start = dimensionResource(R.dimen.discover_padding_medium),
                    top = dimensionResource(R.dimen.discover_padding_small),
                    end = dimensionResource(R.dimen.discover_padding_medium),
                    bottom = dimensionResource(R.dimen.discover_padding_small)
                )
                .fillMaxWidth(),
            status = activity.status,
            activityId = activity.id,
            activityTitle = activity.title,
            completeButtonBackgroundColor = sectionState.completeButtonBackgroundColor,
            completeButtonTextColor = sectionState.completeButtonTextColor,
            completeButtonBorderColor = sectionState.completeButtonBorderColor,
            completeButtonTitle = sectionState.completeButtonTitle,
            skipButtonTextColor = sectionState.skipButtonTextColor,
            skipButtonBackgroundColor = sectionState.skipButtonBackgroundColor,
            skipButtonBorderColor = sectionState.skipButtonBorderColor,
            skipButtonTitle = sectionState.skipButtonTitle,
            undoCompleteButtonTextColor = sectionState.undoCompleteButtonTextColor,
            undoCompleteButtonBackgroundColor = sectionState.undoCompleteButtonBackgroundColor,
            undoCompleteButtonBorderColor = sectionState.undoCompleteButtonBorderColor,
            undoCompleteButtonTitle = sectionState.undoCompleteButtonTitle,
            isExpired = activity.isExpired,
            buttonLayout = ButtonLayout.DETAILS,
            onActivityStatusClick = onActivityStatusClick,
        )
    }
}
