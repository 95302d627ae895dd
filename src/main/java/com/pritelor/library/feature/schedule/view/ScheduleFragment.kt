/*
 * Shows a paged schedule (a day selector, tabs over a ViewPager2, a section header and a bar of
 * filter chips) inside Compose content, and renders the states of an MVI schedule view model.
 * onCreateView sets up a ComposeView whose AndroidView factory inflates the classic layout and
 * calls initViews. The Compose state it creates (sheet visibility, category, results count,
 * selected option) reaches the view code only through lambda fields such as showBottomSheetCall,
 * composeOnResultsChanged and composeOnOptionSelected, so those exist only after the first layout.
 * onStart subscribes to the schedule state stream and to two filter view models, one for the
 * schedule page and one for my agenda; each filter emission is cached, may send a FilterChange
 * intent and rebuilds the chips. A modal bottom sheet either edits one multi-category filter,
 * restoring the original values on dismiss, or picks the public/private option, and every user
 * action goes back to the view model through onIntent.
 */
package com.pritelor.library.feature.schedule.view

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Text
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SheetState
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.widget.ViewPager2

import com.pritelor.actions.ActionComponent
import com.pritelor.actions.takeOverIfPossible
import com.pritelor.actions.api.ActionModel
import com.pritelor.actions.api.ActionRegistry
import com.pritelor.analytics2.AnalyticsComponent
import com.pritelor.analytics2.domain.AnalyticsTrackUseCase
import com.pritelor.core.model.Product
import com.pritelor.core.util.get
import com.pritelor.library.feature.discover.util.getContrastingColor
import com.pritelor.library.feature.filters.FilterRegistry
import com.pritelor.library.feature.filters.FiltersAppComponent
import com.pritelor.library.feature.filters.domain.BottomSheetFilterTrackEvent
import com.pritelor.library.feature.filters.domain.FilterTreeItem
import com.pritelor.library.feature.filters.domain.PublicPrivateTrackEvent
import com.pritelor.library.feature.filters.domain.ScheduleEasyFiltersUseCase
import com.pritelor.library.feature.filters.view.FilterHelper
import com.pritelor.library.feature.filters.view.FiltersScreenComponent
import com.pritelor.library.feature.filters.view.MviFilterViewModel
import com.pritelor.library.feature.filters.view.ScheduleEasyFilterHelper
import com.pritelor.library.feature.filters.view.intent.MviFilterIntent
import com.pritelor.library.feature.filters.view.model.FilterDataViewModel
import com.pritelor.library.feature.filters.view.model.FilterViewModel
import com.pritelor.library.feature.filters.view.semantics.FilterSemantics
import com.pritelor.library.feature.filters.view.theme.FilterTheme
import com.pritelor.library.feature.filters.view.widget.ExpandableView
import com.pritelor.library.feature.schedule.R
import com.pritelor.library.feature.schedule.ScheduleAppComponent
import com.pritelor.library.feature.schedule.ScheduleScreenComponent
import com.pritelor.library.feature.schedule.analytics.AnalyticsPageChangeListener
import com.pritelor.library.feature.schedule.analytics.ScheduleScreenView
import com.pritelor.library.feature.schedule.api.domain.model.AuthState
import com.pritelor.library.feature.schedule.api.domain.model.PageType
import com.pritelor.library.feature.schedule.config.DefaultScheduleConfig
import com.pritelor.library.feature.schedule.view.intent.MviScheduleIntent
import com.pritelor.library.feature.schedule.view.model.DaySectionViewModel
import com.pritelor.library.feature.schedule.view.model.DefaultScheduleEmptyDayViewModel
import com.pritelor.library.feature.schedule.view.model.DefaultScheduleGapViewModel
import com.pritelor.library.feature.schedule.view.model.ScheduleDataViewModel
import com.pritelor.library.feature.schedule.view.model.position.PositionUpdate
import com.pritelor.library.feature.schedule.view.model.position.PositionViewModel
import com.pritelor.library.feature.schedule.view.state.PartialScheduleViewState
import com.pritelor.library.feature.schedule.view.state.ScheduleViewState
import com.pritelor.library.feature.schedule.view.state.TakeOverRenderState
import com.pritelor.library.feature.schedule.view.theme.ScheduleTheme
import com.pritelor.library.feature.schedule.view.widget.angle
import com.pritelor.library.feature.schedule.view.widget.gone
import com.pritelor.library.feature.schedule.view.widget.visible
import com.pritelor.library.feature.schedule.view.widget.day.DaySelector
import com.pritelor.library.feature.schedule.view.widget.day.DaySelectorAdapter
import com.pritelor.library.feature.schedule.view.widget.list.ScheduleDateFormatter
import com.pritelor.library.feature.schedule.view.widget.page.SchedulePagerAdapter
import com.pritelor.library.feature.sponsorship.view.model.SponsorshipViewModel
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.google.android.material.chip.Chip
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.squareup.otto.Subscribe
import com.selbero.azimov.Controller
import com.selbero.azimov.fragments.analytics.ScreenViewUtil
import com.selbero.azimov.model.SearchListener
import com.selbero.azimov.model.Theme
import com.selbero.azimov.model.otto.BusProvider
import com.selbero.azimov.services.AttendeeApi
import com.selbero.azimov.util.CustomFont
import com.selbero.azimov.util.Log
import com.selbero.azimov.view.AzimovTextView
import com.selbero.azimov.view.emptyview.EmptyView

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.kotlin.subscribeBy
import io.reactivex.rxjava3.schedulers.Schedulers

import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * Most members are open or protected open, so a subclass can swap components, listeners or
 * rendering steps. The class relies on the base MviDataFragment for viewModel, disposables,
 * emptyView and the render entry points.
 */
@Suppress("TooManyFunctions")
open class ScheduleFragment : MviDataFragment<ScheduleDataViewModel, MviScheduleIntent, ScheduleViewState,
        PartialScheduleViewState>(), ScheduleView {
    /**
     * Passed to the pager adapter for its background work. The scope uses the default dispatcher
     * and a plain Job, and onDestroy cancels it, so a cancelled scope is never reused by the same
     * instance.
     */
    protected open val backgroundScope = CoroutineScope(Job() + Dispatchers.Default)

    /**
     * These components are resolved in property initializers, so they are looked up when the
     * fragment object is constructed, before onAttach runs.
     */
    protected open val appComponent: ScheduleAppComponent = Product.getInstance().get(ScheduleAppComponent::class)
    protected open val screenComponent: ScheduleScreenComponent =
        Product.getInstance().get(ScheduleScreenComponent::class)
    protected open val actionRegistry: ActionRegistry = Product.getInstance().get(ActionComponent::class).registry

    /**
     * Every lateinit view below is assigned in initViews, which runs from the AndroidView factory
     * during the first Compose layout. Reading one earlier throws
     * UninitializedPropertyAccessException.
     */
    protected open lateinit var daySelector: DaySelector
    protected open lateinit var tabLayout: TabLayout
    protected open lateinit var tabContainer: View
    protected open lateinit var tabsCardView: MaterialCardView
    protected open lateinit var viewPager: ViewPager2
    protected open var pagerAdapter: SchedulePagerAdapter? = null
    protected open lateinit var daySelectorDivider: View
    protected open lateinit var sectionheader: AzimovTextView
    protected open lateinit var sectionHeaderContainer: FrameLayout
    protected open lateinit var resultsCount: AzimovTextView
    protected open lateinit var filterButton: MaterialButton
    protected open lateinit var publicPrivateSelector: PublicPrivateSelectorButton
    protected open lateinit var filterBarScrollView: HorizontalScrollView
    protected open lateinit var filterBarView: LinearLayout
    /**
     * Snapshot of the schedule filter state, taken when a multi-category sheet opens. Dismissing
     * the sheet sends both values back in UndoCategoryChanges and compares them with the current
     * state to decide whether to skip the next emission.
     */
    protected open var originalValues: List<FilterViewModel> = listOf()
    protected open var originalCount = 0
    /**
     * Setters of Compose state, captured inside setContent. composeOnResultsChanged is reassigned
     * on every recomposition of that lambda, while composeOnOptionSelected is reassigned whenever
     * the sheet theme content recomposes. Calling either from view code makes the sheet recompose
     * with the new value.
     */
    protected open lateinit var composeOnOptionSelected: (String) -> Unit
    protected open lateinit var composeOnResultsChanged: (Int) -> Unit
    /**
     * The category view that was moved into the bottom sheet. The Reset button calls deselectAll
     * on it. It stays null until a multi-category sheet has shown a view tagged with its category
     * id.
     */
    protected open var expandableView: ExpandableView? = null
    private var fragmentView: View? = null
    private var tabLayoutMediator: TabLayoutMediator? = null
    /**
     * Lazy because getString needs an attached context. The pattern comes from a string resource,
     * so the title format can change per locale without code changes.
     */
    protected open val dataFormatter: DateTimeFormatter by lazy {
        DateTimeFormatter.ofPattern(getString(R.string.schedule_title_month_format_pattern))
    }
    protected open lateinit var scheduleDateFormatter: ScheduleDateFormatter
    protected open lateinit var daySelectorAdapter: DaySelectorAdapter
    /**
     * Last day shown in the activity title. updateMonth compares against it at day granularity and
     * skips setTitle when the value is equal.
     */
    protected open var currentMonth: ZonedDateTime? = null
    /**
     * When filters are shown, initViews puts the filter button helper at index 0. clearChips keeps
     * that first entry and drops the ScheduleEasyFilterHelper entries that the chips added.
     */
    protected open var filterHelpers: MutableList<FilterHelper> = mutableListOf()
    /**
     * Reset on each render that carries positionData. It records whether any update moved the day
     * selector or a page list; when none did, renderSuccess falls back to the user's own schedule
     * position.
     */
    protected open var hasUpdatedSchedulePosition = false
    /**
     * Only the chip views added by addEasyFilterChip go here, so clearChips can remove exactly
     * those from filterBarView and leave its other children in place.
     */
    protected open var easyFilterChips: MutableList<View> = mutableListOf()
    /**
     * Page index last applied from a setPages result. Starting at -1 means the first result always
     * sets the pager's current item and reports it to analytics.
     */
    protected open var lastPageIndex = -1
    /**
     * Starts at -1, and getTabAt returns null for an out-of-range index, so the first call only
     * marks the selected tab.
     */
    protected open var lastTabPosition = -1
    /**
     * Assigned in the AndroidView factory. A multi-category chip click calls it with the tree item
     * and the index of the filter that holds it.
     */
    protected open lateinit var showBottomSheetCall: (FilterTreeItem, Int) -> Unit
    /**
     * True after a successful render. renderSuccess treats the next state as a reload and skips
     * resetting days and pages unless dataChanged is set. Loading, empty and error renders set it
     * back to false.
     */
    protected open var lastLoadSuccess = false
    /**
     * Passed to AttendeeApi.login when a render sees AuthState.REQUESTED. Failure and cancel both
     * report NOT_AUTHENTICATED.
     */
    protected open val attendeeActivatedListener : AttendeeApi.OnAttendeeActivatedListener = object :
        AttendeeApi.OnAttendeeActivatedListener {
        override fun onFail() {
            onIntent(MviScheduleIntent.AuthChange(AuthState.NOT_AUTHENTICATED))
        }

        override fun onCancel() {
            onIntent(MviScheduleIntent.AuthChange(AuthState.NOT_AUTHENTICATED))
        }

        override fun onAttendeeActivated(profileJustCreated: Boolean) {
            // Sends AUTHENTICATED first, then rebuilds the chips for the current page from the
            // cached filter state.
            onIntent(MviScheduleIntent.AuthChange(AuthState.AUTHENTICATED))
            populateEasyFilterChips()
        }
    }
    /**
     * setPagesDisposables is cleared each time pages are bound. showResultsDisposable holds the
     * applied() subscription for the current filterId and is cleared in onStop and when the filter
     * id changes. bottomSheetDisposables holds the sheet readers' subscriptions and is cleared
     * when the sheet shows a different category.
     */
    protected open var setPagesDisposables : CompositeDisposable = CompositeDisposable()
    protected open var showResultsDisposable : CompositeDisposable = CompositeDisposable()
    protected open var bottomSheetDisposables : CompositeDisposable = CompositeDisposable()
    /**
     * Lazy, so the analytics component is resolved on the first tracked event rather than at
     * construction.
     */
    val analyticsTrackUseCase: AnalyticsTrackUseCase by lazy {
        com.pritelor.core.util.Product().get(AnalyticsComponent::class).analyticsTrackUseCase
    }

    companion object {
        const val TAG = "ScheduleFragment"
    }

    /**
     * The inflated root holds only a ComposeView. The real schedule layout is inflated later
     * inside the AndroidView factory, so none of the view fields exist until the first layout.
     * Theme resources are loaded first because initViews applies that theme.
     */
    @OptIn(ExperimentalMaterial3Api::class)
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        screenComponent.theme.loadResources(requireContext())
        val view = inflater.inflate(R.layout.fragment_schedule_compose_root, container, false)
        val composeView = view.findViewById<ComposeView>(R.id.compose_view)!!
        // The composition is disposed when the view tree's lifecycle owner, the fragment's view
        // lifecycle, is destroyed, not when the view is detached.
        composeView.setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
        composeView.setContent {
            // With skipPartiallyExpanded the sheet opens fully expanded, and hide() takes it
            // straight to hidden.
            val bottomSheetState = rememberModalBottomSheetState(
                skipPartiallyExpanded = true,
            )
            val coroutineScope = rememberCoroutineScope()
            // The Compose flag is copied into the field on each recomposition. This lets the Rx
            // subscriber and the chip code, which run outside Compose, see whether the sheet is
            // open.
            val (showingBottomSheetState, setShowingBottomSheet) = remember { mutableStateOf(false) }
            showingBottomSheet = showingBottomSheetState
            val (filterPosition, setFilterPosition) = remember { mutableIntStateOf(-1) }
            val (seeMoreText, seeMoreTextChanged) = remember { mutableStateOf("") }
            val (categoryId, setCategoryId) = remember { mutableStateOf("") }
            val (filterNames, setFilterNames) = remember { mutableStateOf(emptyList<String>()) }
            // Result count shown on the Apply button, fed by refreshResultsLabel through
            // composeOnResultsChanged.
            val (resultsChanged, setResultsChanged) = remember { mutableIntStateOf(0) }
            composeOnResultsChanged = setResultsChanged
            val theme =  filterScreenComponent.getTheme(composeView.context)
            EasyFilterBottomSheetTheme(theme) {
                val easyFiltersUseCase = appComponent.scheduleEasyFiltersUseCase
                val semantics = filterRegistry.getSemantics(filterId)
                val easyFiltersList = easyFiltersUseCase.scheduleShowList
                // Example with maxCount 40: a count of 40 gives the all text, 0 gives the none
                // text, and 12 gives applyButtonText(12). When maxCount and the count are both 0,
                // the first branch wins. filterDataViewModelSchedule is a plain field, so a new
                // value is read only on the next recomposition.
                val text = if (filterDataViewModelSchedule?.maxCount == resultsChanged) {
                    semantics.applyButtonAllText
                } else if (resultsChanged == 0) {
                    semantics.applyButtonNoneText
                } else {
                    semantics.applyButtonText(resultsChanged)
                }
                // The public/private option picked in the sheet. The selector's click handler
                // seeds it with the applied option before opening the sheet.
                val (selectedOption, optionSelected) = remember { mutableStateOf("") }
                composeOnOptionSelected = optionSelected
                Scaffold {
                    // The factory runs once for this AndroidView node. It stores the inflated
                    // layout in the fragment field and wires every view through initViews before
                    // returning it to Compose.
                    AndroidView({
                        val fragmentView =
                            inflater.inflate(R.layout.fragment_schedule, container, false)
                        fragmentView.setBackgroundColor(
                            Theme.getColor(
                                composeView.context,
                                com.selbero.azimov.R.color.default_main_bg
                            )
                        )
                        this@ScheduleFragment.fragmentView = fragmentView
                        initViews(fragmentView)
                        // Snapshots the current filters and count before the sheet can change
                        // them, so dismiss can undo. It then sets the category, its child ids for
                        // analytics, the title, the filter index, and finally opens the sheet.
                        showBottomSheetCall = { filterTreeItem, position ->
                            val filterState = filterDataViewModelSchedule
                            if (filterState != null) {
                                originalValues = filterState.filters
                                originalCount = filterState.currentCount
                            }
                            setCategoryId(filterTreeItem.id)
                            setFilterNames(filterTreeItem.children.map {child -> child.id})
                            seeMoreTextChanged(filterTreeItem.name)
                            setFilterPosition(position)
                            setShowingBottomSheet(true)
                        }

                        // Opens the same sheet. Its content shows the public/private list only
                        // while categoryId is empty.
                        publicPrivateSelector.setOnClickListener {
                            val appliedOption = publicPrivateSelector.appliedOption
                            if (appliedOption != null) {
                                optionSelected(appliedOption)
                            }
                            setShowingBottomSheet(true)
                        }
                        fragmentView
                    })
                    // The sheet is composed only while this state is true. Setting it to false
                    // removes the ModalBottomSheet from the composition.
                    if (showingBottomSheetState) {
                        EasyFilterBottomSheet(
                            categoryId,
                            setCategoryId,
                            setShowingBottomSheet,
                            bottomSheetState,
                            theme,
                            filterNames,
                            coroutineScope,
                            resultsChanged,
                            text,
                            easyFiltersUseCase,
                            easyFiltersList,
                            selectedOption,
                            optionSelected,
                            seeMoreText,
                            filterPosition,
                            semantics.resetButton
                        )
                    }
                }
            }
        }
        return view
    }

    /**
     * Chooses the sheet content by categoryId: a non-empty id shows the multi-category editor, an
     * empty id shows the public/private picker.
     */
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    private fun EasyFilterBottomSheet(categoryId: String, setCategoryId: (String) -> Unit,
                                      setShowingBottomSheet: (Boolean) -> Unit, bottomSheetState: SheetState,
                                      theme: FilterTheme, filterNames: List<String>, coroutineScope: CoroutineScope,
                                      resultsCount: Int, text: String, easyFiltersUseCase: ScheduleEasyFiltersUseCase,
                                      easyFiltersList: List<String>, selectedOption: String,
                                      optionSelected: (String) -> Unit, seeMoreText: String,
                                      filterPosition: Int, resetText: String) {
        ModalBottomSheet(
            onDismissRequest = {
                if (categoryId.isNotEmpty()) {
                    // Cleared before the undo intent, so the subscriber, which ignores emissions
                    // while the sheet is open, handles the restored state that the flag below then
                    // drops.
                    showingBottomSheet = false
                    // The undo intent below makes the filter view model emit the restored state
                    // when it differs from the current one. This flag makes the subscriber drop
                    // that one emission instead of treating it as a new filter change.
                    val currentState = filterDataViewModelSchedule
                    skipNextFilterChange = currentState != null &&
                        (currentState.filters != originalValues || currentState.currentCount != originalCount)
                    filterViewModelSchedule.onIntent(
                        MviFilterIntent.UndoCategoryChanges(
                            originalValues,
                            originalCount
                        )
                    )
                    // Emptying the category makes the next open from the public/private selector
                    // show its option list.
                    setCategoryId("")
                }
                setShowingBottomSheet(false)
            },
            sheetState = bottomSheetState,
            containerColor = Color(theme.backgroundColor),
            content = {
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    if (categoryId.isNotEmpty()) {
                        MultiCategoryFilterSelector(
                            theme,
                            categoryId,
                            filterNames,
                            coroutineScope,
                            bottomSheetState,
                            setShowingBottomSheet,
                            resultsCount,
                            text,
                            seeMoreText,
                            filterPosition,
                            resetText
                        )
                    } else {
                        // The picker's confirm label is the shared apply string. Its header text
                        // comes from the easy filters semantics.
                        val showAll = stringResource(com.selbero.azimov.R.string.apply)
                        val header = easyFiltersUseCase.semantics.getEasyFiltersShowText()
                        PrivatePublicSelector(
                            showAll,
                            header,
                            theme,
                            easyFiltersList,
                            selectedOption,
                            optionSelected,
                            {
                                // The apply work runs in invokeOnCompletion, so it runs once the
                                // hide coroutine ends, whether it finishes or is cancelled.
                                coroutineScope.launch { bottomSheetState.hide() }
                                    .invokeOnCompletion {
                                        // Nothing is updated or tracked when the chosen option
                                        // equals the one already applied.
                                        if (publicPrivateSelector.isChanged(selectedOption)) {
                                            val showPrivateOrder =
                                                appComponent.config.scheduleMyAgendaShowAllOrder()
                                            // The configured order is parsed into id/name pairs,
                                            // and the selected option is matched by name. A name
                                            // with no match leaves the id empty, which is passed
                                            // on as the url.
                                            val easyFiltersEasyIdsAndNames =
                                                appComponent.scheduleEasyFiltersUseCase.jsonToFilterNameAndIds(
                                                    showPrivateOrder
                                                )
                                            val filterId =
                                                easyFiltersEasyIdsAndNames.firstOrNull { it.name == selectedOption }
                                            val url = filterId?.id ?: ""
                                            // The selector is updated only once a page has
                                            // supplied a filterId.
                                            this@ScheduleFragment.filterId?.let {
                                                publicPrivateSelector.updatePublicPrivate(
                                                    it,
                                                    url
                                                )
                                            }
                                            publicPrivateSelector.refreshSelectedOption(
                                                selectedOption
                                            )
                                            // The selector is themed as active whenever the
                                            // selection isn't the selector's all option.
                                            publicPrivateSelector.themePublicPrivateSelector(
                                                selectedOption != publicPrivateSelector.allString()
                                            )
                                            trackPublicPrivateApply(filterId)
                                        }
                                        // The sheet flag is cleared only if the sheet really ended
                                        // hidden, so an interrupted hide leaves it shown.
                                        if (!bottomSheetState.isVisible) {
                                            setShowingBottomSheet(false)
                                        }
                                    }

                            })
                        Spacer(
                            modifier = Modifier.height(
                                dimensionResource(
                                    R.dimen.filters_header_section_height
                                )
                            )
                        )

                    }
                }
            })
    }

    /**
     * Layout: a title, a scrolling area holding the category view, a row with Reset and Apply, and
     * a bottom spacer. weight(1f, false) lets the scroll area shrink so the buttons stay on screen
     * without stretching it when the list is short.
     */
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    private fun MultiCategoryFilterSelector(
        theme: FilterTheme,
        categoryId: String,
        filterNames: List<String>,
        coroutineScope: CoroutineScope,
        bottomSheetState: SheetState,
        setShowingBottomSheet: (Boolean) -> Unit,
        resultsCount: Int,
        text: String,
        seeMoreText: String,
        filterPosition: Int,
        resetText: String
    ) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    horizontal = dimensionResource(R.dimen.schedule_filter_bar_margin),
                    vertical = 0.dp
                )
        ) {
            Text(
                text = seeMoreText, modifier = Modifier
                    .padding(vertical = dimensionResource(R.dimen.filters_list_item_vertical_padding)),
            )
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f, false)
                    .verticalScroll(rememberScrollState())
            ) {
                AndroidViewMultiCategory(categoryId, theme)
            }
            Row(
                horizontalArrangement = Arrangement.spacedBy(
                    dimensionResource(
                        R.dimen.schedule_filter_bar_margin
                    )
                )
            ) {
                // Reset only calls deselectAll on the category view and sends no intent itself.
                Button(
                    onClick = {
                        expandableView?.deselectAll()
                    },
                    modifier = Modifier.weight(1f),
                    colors = ButtonDefaults.buttonColors(Color(theme.clearButtonBackgroundColor)),
                    border = BorderStroke(1.dp, Color(theme.clearButtonBorderColor)),
                ) {
                    Text(
                        text = resetText, color = Color(theme.clearButtonTextColor),
                        style = TextStyle(fontWeight = FontWeight.Bold)
                    )
                }
                // Apply is disabled at zero results, so a selection that matches nothing can't be
                // applied.
                Button(
                    modifier = Modifier.weight(1f),
                    enabled = resultsCount > 0,
                    onClick = {
                        findIdsAndNamesAndTrackBottomSheetApply(
                            filterPosition,
                            filterNames,
                            seeMoreText
                        )
                        coroutineScope.launch { bottomSheetState.hide() }
                            .invokeOnCompletion {
                                // Order: the flag is cleared, the filter view model applies the
                                // edited values, then the schedule reloads through FilterChange.
                                showingBottomSheet = false
                                filterViewModelSchedule.onIntent(MviFilterIntent.Apply)
                                onIntent(MviScheduleIntent.FilterChange())
                                // The sheet is closed and the chips rebuilt only when the hide
                                // actually finished. The rebuilt chips then reflect the applied
                                // selection.
                                if (!bottomSheetState.isVisible) {
                                    setShowingBottomSheet(false)
                                    populateEasyFilterChips()
                                }
                            }
                    }) {
                    Text(
                        text = text,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        style = TextStyle(fontWeight = FontWeight.Bold),
                    )
                }
            }
            Spacer(
                modifier = Modifier.height(
                    dimensionResource(
                        R.dimen.filters_header_section_height
                    )
                )
            )
        }
    }

    /**
     * Builds filter readers for the schedule filters, wires their output to ValueChanged intents,
     * then moves the view tagged with the category id into this LinearLayout. update runs on every
     * recomposition, and the layout's tag holds the category currently shown, so the rebuild
     * happens only when categoryId changes.
     */
    @Composable
    private fun AndroidViewMultiCategory(categoryId: String, theme: FilterTheme) {
        AndroidView(
            {
                LinearLayout(it).apply {
                    orientation = LinearLayout.VERTICAL
                    setBackgroundColor(theme.backgroundColor)
                }
            },
            update = { linearLayout ->
                if (categoryId != linearLayout.tag) {
                    // Subscriptions of the previous category's readers are dropped before new
                    // readers are built, so old readers can't keep sending values.
                    bottomSheetDisposables.clear()
                    linearLayout.removeAllViews()
                    val filterState = filterDataViewModelSchedule
                    val filters = filterState?.filters
                    val readers = filters?.run {
                        // One entry per filter, keeping positions: the factory returns null for a
                        // type it can't build. The reader index therefore equals the filter index
                        // used in ValueChanged.
                        filters.map { model ->
                            filterRegistry.getFactory(filterId).create(model.type, requireContext())
                                ?.apply {
                                    initView(
                                        model.title,
                                        FilterSemantics(),
                                        theme,
                                        model.source,
                                        model.state,
                                        DefaultScheduleConfig()
                                    )
                                    updateValue(model.currentValue)
                                }
                        }
                    }
                    readers?.forEachIndexed { index, reader ->
                        reader ?: return@forEachIndexed
                        // The 250 ms debounce collapses rapid changes: three taps 100 ms apart
                        // send one intent, 250 ms after the last tap. debounce emits on RxJava's
                        // computation scheduler, so the intent is sent from that thread.
                        bottomSheetDisposables.add(
                            reader.selectionOutput
                                .debounce(250, TimeUnit.MILLISECONDS)
                                .subscribeOn(Schedulers.trampoline())
                                .subscribe { value ->
                                    filterViewModelSchedule.onIntent(MviFilterIntent.ValueChanged(index, value))
                                })
                    }

                    // The view of the last reader is used, as in the filter order.
                    var container: View? = null
                    readers?.filterNotNull()?.forEach { reader ->
                        container = reader.view.findViewWithTag(categoryId)
                    }
                    // A view can have only one parent, so it is removed from the reader's
                    // hierarchy before addView; otherwise addView throws IllegalStateException.
                    container?.let {
                        (it.parent as? ViewGroup)?.removeView(it)
                        (it as? ExpandableView)?.let {
                            expandableView = it
                            // The category view is held open in the sheet and kept for the Reset
                            // button.
                            it.setToFixedExpanded()
                        }
                        // The tag is set only when a view was found. If none was found, the tag is
                        // unchanged and a later update tries again.
                        linearLayout.tag = categoryId
                        linearLayout.addView(it)
                    }
                }
            })

    }

    /**
     * Takes the filter at the given index and keeps the selected ids that are children of the
     * chosen tree item. It maps those ids to names by scanning the children of every tree item in
     * the filter's source, then tracks the result. Example: children a, b, c with current value a,
     * c, x gives ids a, c and their two names. The index must be within the filters, currentValue
     * must be a List and source a List of FilterTreeItem, otherwise the index access or a cast
     * throws.
     */
    private fun findIdsAndNamesAndTrackBottomSheetApply(
        filterTreeItemIndex: Int,
        selectedFilterTreeItemChildrenIds: List<String>,
        selectedFilterTreeItemName: String
    ) {
        val filterState = filterDataViewModelSchedule
        val filters = filterState?.filters
        val selectedFilterTreeItem =  filters?.let { filterViewModels ->
            filterViewModels[filterTreeItemIndex]
        }
        if (selectedFilterTreeItem != null) {
            val foundIds = (selectedFilterTreeItem.currentValue as List<*>)
                .filter { id ->
                    selectedFilterTreeItemChildrenIds.contains(id)
                }
            val selectedFilterTreeItemSourceIterator = selectedFilterTreeItem.source as List<*>
            val selectedFilterTreeItemAllSelectedChildIds =
                selectedFilterTreeItemSourceIterator.flatMap { id ->
                    (id as FilterTreeItem).children
                }
            val selectedFilterTreeItemSelectedChildIds =
                selectedFilterTreeItemAllSelectedChildIds.filter { id ->
                    foundIds.contains(id.id)
                }
            val selectedFilterTreeItemSelectedChildNames =
                selectedFilterTreeItemSelectedChildIds.map {
                    it.name
                }
            trackBottomSheetApply(
                selectedFilterTreeItemName,
                foundIds.filterNotNull(),
                selectedFilterTreeItemSelectedChildNames
            )
        }
    }

    /**
     * Maps the chosen id to a fixed analytics label. A null item or any other id is tracked as
     * All.
     */
    private fun trackPublicPrivateApply(item: ScheduleEasyFiltersUseCase.FilterIdAndName?) {
        var filterName = ""
        when (item?.id) {
            "PublicSession" -> {
                filterName = "Public sessions"
            }
            "PrivateMeeting" -> {
                filterName = "Private meetings"
            }
            else -> {
                filterName = "All"
            }
        }
        val trackEvent = PublicPrivateTrackEvent(filterName)
        analyticsTrackUseCase.track(trackEvent)
    }

    /**
     * The filter type and source labels are fixed, so every multi-category apply is reported as
     * categorical and from the bottom sheet.
     */
    private fun trackBottomSheetApply(
        selectedFilterTreeItemName: String,
        filterIds: List<Any>,
        filterNames: List<String>
    ) {
        val trackEvent = BottomSheetFilterTrackEvent(
            "Categorical",
            selectedFilterTreeItemName,
            "bottom_sheet",
            filterIds,
            filterNames
        )
        analyticsTrackUseCase.track(trackEvent)
    }

    /**
     * Runs from the AndroidView factory. The day selector uses the adapter created in onAttach.
     * The pager callbacks are registered after the adapter is set, and the theme is applied once
     * every themed view has been looked up.
     */
    private fun initViews(view: View) {
        daySelector = view.requireViewById(R.id.ds_days)
        daySelectorDivider = view.requireViewById(R.id.day_selector_divider)
        tabContainer = view.requireViewById(R.id.fl_tab_container)
        // Selecting a day sends UpdatePosition, and the view model's next state moves the pages.
        daySelector.initView(daySelectorAdapter) {
            onIntent(MviScheduleIntent.UpdatePosition(it))
        }

        tabsCardView = view.requireViewById(R.id.mcv_schedule_tabs)
        tabLayout = view.requireViewById(R.id.tl_schedule)
        viewPager = view.requireViewById(R.id.vp_schedule)
        sectionheader = view.requireViewById(R.id.tv_section_header)
        sectionHeaderContainer = view.requireViewById(R.id.fl_section)
        resultsCount = view.requireViewById(R.id.filter_results_count)
        filterButton = view.requireViewById(R.id.filter_button)
        publicPrivateSelector = view.requireViewById(R.id.public_private_button)
        filterBarScrollView = view.requireViewById(R.id.filter_bar_scroll_view)
        filterBarView = view.requireViewById(R.id.filter_bar_view)

        val customFont = CustomFont.getInstance(context)
        customFont.applyFont(filterButton)
        customFont.applyFont(publicPrivateSelector)

        // Section headers are formatted in the configured default time zone, the same zone
        // refreshTime uses for today.
        scheduleDateFormatter =
            ScheduleDateFormatter(Controller.getContext(), appComponent.config.defaultTimeZone())

        //Initialize view pager
        pagerAdapter = SchedulePagerAdapter(
            requireContext(),
            appComponent,
            screenComponent,
            actionRegistry,
            loginOnClick,
            onActionModelClick,
            backgroundScope,
            ::onIntent,
            ::renderError
        )
        viewPager.adapter = pagerAdapter
        viewPager.registerOnPageChangeCallback(onPageChangeListener)
        viewPager.registerOnPageChangeCallback(analyticsOnPageChangeListener)

        applyTheme(screenComponent.theme)

        // Existing helpers are destroyed before the list is cleared. Views built a second time
        // then don't leave old helpers bound to detached buttons.
        if (!appComponent.config.hideFilters()) {
            for (filterHelper in filterHelpers) {
                filterHelper.onDestroy()
            }
            filterHelpers.clear()
            filterBarScrollView.setBackgroundColor(filterScreenComponent.getTheme(requireActivity())
                .filterContainerBackgroundColor)
            // The results text uses a colour that contrasts with the filter bar background, so it
            // stays readable under any theme.
            resultsCount.setTextColor(
                Color(
                    filterScreenComponent.getTheme(requireActivity())
                        .filterContainerBackgroundColor
                ).getContrastingColor().toArgb()
            )
            // Added first, so the filter button helper is at index 0, the entry clearChips keeps.
            filterHelpers.add(
                filterScreenComponent.getFilterButtonHelper(
                    filterButton,
                    filterScreenComponent.getTheme(requireActivity()),
                    filterScreenComponent.path,
                    requireActivity()
                )
                    .apply { doUpdate(filterId) }
            )
        }
        // The empty view is registered with the base class and built with no content before any
        // state renders.
        setEmptyView(view.findViewById<EmptyView>(R.id.ev_schedule)!!)
        screenComponent.emptyViewBuilder.buildEmptyView(null, emptyView)
    }
    /**
     * Registered in onStart for ACTION_TIME_TICK, sent once a minute, and ACTION_TIME_CHANGED.
     * Each broadcast recomputes today in the day selector.
     */
    protected open val timeChangedReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            refreshTime()
        }
    }

    protected open val filterRegistry: FilterRegistry by lazy {
        Product.getInstance().get(FiltersAppComponent::class).registry
    }
    /**
     * Filter id of the current page. renderSuccess sets it when the page changes, and the filter
     * helpers, the selector and the filter view models read it.
     */
    protected open var filterId : String? = null
    protected open var showingBottomSheet : Boolean = false
    /**
     * One-shot flag set on dismiss. The first changed filter emission seen while the sheet is
     * closed consumes it instead of sending FilterChange.
     */
    var skipNextFilterChange : Boolean = false
    protected open val filterScreenComponent: FiltersScreenComponent by lazy {
        Product.getInstance().get(FiltersScreenComponent::class)
    }

    /**
     * Scoped to the activity, so this instance is shared with others from the same activity and
     * outlives the fragment. The my agenda one below is scoped to the fragment. Both use the same
     * factory, but the different owners give two separate instances.
     */
    private val filterViewModelSchedule: MviFilterViewModel by lazy {
        ViewModelProvider(
            requireActivity(),
            filterScreenComponent.filterViewModelFactory
        ).get(MviFilterViewModel::class.java)
    }

    private val filterViewModelMyAgenda: MviFilterViewModel by lazy {
        ViewModelProvider(
            this,
            filterScreenComponent.filterViewModelFactory
        ).get(MviFilterViewModel::class.java)
    }

    /**
     * Last filter states received per page type. The subscriber compares new states with these to
     * decide whether a page's filters changed.
     */
    private var filterDataViewModelSchedule: FilterDataViewModel? = null
    private var filterDataViewModelMyAgenda: FilterDataViewModel? = null
    private val hideBadge = true

    /**
     * When the user or code selects a page, it updates tab accessibility, hides the filter button
     * on my agenda and rebuilds chips for that page. It then sends UpdatePosition with the current
     * day, so the new page opens at the same day. The position is used as an index into
     * defaultPageUseCases, which must line up with the pager pages.
     */
    protected open val onPageChangeListener: ViewPager2.OnPageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            setTabContentDescription(position)
            val pageUseCase =
                appComponent.defaultPageUseCases[position]
            filterButton.visibility = if (pageUseCase.pageType ==
                PageType.Defaults.MY_AGENDA
            ) {
                View.GONE
            } else {
                View.VISIBLE
            }
            populateEasyFilterChips()
            onIntent(MviScheduleIntent.UpdatePosition(PositionViewModel.Page(position, daySelectorAdapter.currentItem?.day)))
        }
    }
    protected open val analyticsOnPageChangeListener: AnalyticsPageChangeListener =
        AnalyticsPageChangeListener()

    /**
     * Subscriptions are cleared before new ones are added, so a restart doesn't stack a second
     * render subscription. onStop clears them again.
     */
    override fun onStart() {
        super.onStart()
        disposables.clear()
        disposables.add(
            viewModel.scheduleViewState
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                    onError = {
                        renderError(it)
                    },
                    onNext = {
                        render(it)
                    }
                )
        )
        // Today is recomputed before the receiver is registered, covering a day change that
        // happened while the fragment was stopped.
        refreshTime()
        activity?.let {
            it.registerReceiver(timeChangedReceiver, IntentFilter().apply {
                addAction(Intent.ACTION_TIME_TICK)
                addAction(Intent.ACTION_TIME_CHANGED)
            })
        }
        // Both filter subscribers join the same disposables, so onStop ends them with the render
        // subscription.
        addSlowComposeDisposables()
        BusProvider.register(this)
    }
    
    private fun addSlowComposeDisposables() {
        addFilterViewStateSubscriber(filterViewModelMyAgenda, PageType.Defaults.MY_AGENDA)
        addFilterViewStateSubscriber(filterViewModelSchedule, PageType.Defaults.SCHEDULE)
    }

    private fun initializeObservers() {
        if(fragmentView != null) {
            addSlowComposeDisposables()
        }
    }

    /**
     * True when the filter named EasyFilters exists and its current value contains PrivateMeeting.
     * Its currentValue must be a List, otherwise the cast throws.
     */
    private fun privateMeetingFilterActive(state: FilterDataViewModel): Boolean {
        val easyFiltersFilter = state.filters.indexOfFirst { it.name == "EasyFilters" }
        if (easyFiltersFilter != -1) {
            if (state.filters.size > easyFiltersFilter) {
                val values = state.filters[easyFiltersFilter].currentValue as List<*>
                if (values.contains("PrivateMeeting")) {
                    return true
                }
            }
        }
        return false
    }
    /**
     * Uses the cached state of the page now shown. Button visibility is always refreshed, but
     * chips are left unchanged until that page's filter state has been received.
     */
    private fun populateEasyFilterChips() {
        val pageUseCase =
            appComponent.defaultPagesUseCase.pageUseCases[viewPager.currentItem]
        refreshUniqueFilterButtonsVisibility(pageUseCase.pageType)
        val state =
            if(pageUseCase.pageType == PageType.Defaults.SCHEDULE) {
                filterDataViewModelSchedule
            } else {
                filterDataViewModelMyAgenda
            }
        state?.let {
                populateEasyFilterChips(
                    filterScreenComponent,
                    it
                )
        }
    }

    /**
     * With the public/private selector enabled and the private meeting filter active, the bar is
     * emptied and nothing else is refreshed. While the sheet is open, only the results label is
     * updated and the chips are kept. Otherwise every easy filter for the page type is added as a
     * chip, in the order returned.
     */
    private fun populateEasyFilterChips(
        filterScreenComponent: FiltersScreenComponent,
        state: FilterDataViewModel
    ) {
        if (appComponent.scheduleEasyFiltersUseCase.isPublicPrivateShowSelectorEnabled &&
            privateMeetingFilterActive(
                state
            )) {
            clearChips()
            return
        }
        val pageUseCase =
            appComponent.defaultPagesUseCase.pageUseCases[viewPager.currentItem]
        refreshResultsLabel(pageUseCase.pageType)
        if (showingBottomSheet) {
            return
        }
        clearChips()
        appComponent.scheduleEasyFiltersUseCase.getScheduleEasyFiltersListByPageType(
            pageUseCase.pageType
        ).map {easyFilter ->
            addEasyFilterChip(filterBarView, easyFilter.id, easyFilter.name, filterScreenComponent, state)
        }
    }

    /**
     * Every helper except the one at index 0 is destroyed, then only the ScheduleEasyFilterHelper
     * entries are removed from the list. Last, the tracked chip views are taken out of the bar.
     */
    private fun clearChips() {
        for (i in filterHelpers.indices) {
            val filterHelper = filterHelpers[i]
            if (i != 0) {
                filterHelper.onDestroy()
            }
        }
        filterHelpers.removeIf { filterHelper : FilterHelper -> filterHelper is ScheduleEasyFilterHelper}
        for (easyFilterChip in easyFilterChips) {
            filterBarView.removeView(easyFilterChip)
        }
        easyFilterChips.clear()
    }

    /**
     * Scans filters named EasyFilters or SessionCategoryFilter whose source is a list. A tree item
     * whose id equals filterType is either a parent with children, which makes a multi-category
     * chip and counts its selected children, or a leaf that is checked when the current value
     * holds filterType. Otherwise a child with that id marks the chip. The index comes from the
     * last matching filter, while the checked flag is ORed over all matches. Example: item X with
     * children a, b, c and current value a, c gives a checked multi-category chip with count 2.
     */
    private fun addEasyFilterChip(
        filterBar: LinearLayout,
        filterType: String,
        filterLabel: String,
        filterScreenComponent: FiltersScreenComponent,
        state: FilterDataViewModel
    ) {
        var easyFiltersFilterIndex = -1
        var presetEasyFilterId: FilterTreeItem? = null
        var matchingEasyFilterCurrentValue = false
        var currentlyCheckedMultiCategoriesCount = 0
        var isMultiCategoryFilter = false
        state.filters.forEachIndexed { idx, filterViewModel ->
            val source = filterViewModel.source
            if (source is List<*>) {
                if (filterViewModel.name == "EasyFilters" || filterViewModel.name == "SessionCategoryFilter") {
                    source.forEach { item ->
                        if (item is FilterTreeItem) {
                            val parentButForMultiCategoryItem = item.id == filterType
                            if (parentButForMultiCategoryItem) {
                                if (filterViewModel.currentValue is List<*>) {
                                    if (item.children.isNotEmpty()) {
                                        // Counts the selected children of the multi-category filter.
                                        presetEasyFilterId = item
                                        easyFiltersFilterIndex = idx
                                        currentlyCheckedMultiCategoriesCount =
                                            (filterViewModel.currentValue as List<*>).count { id -> item.children.any { it.id == id } }
                                        matchingEasyFilterCurrentValue =
                                            matchingEasyFilterCurrentValue || currentlyCheckedMultiCategoriesCount != 0
                                        isMultiCategoryFilter = true
                                    } else {
                                        // Checks if the easy filter itself is in the current values.
                                        easyFiltersFilterIndex = idx
                                        matchingEasyFilterCurrentValue =
                                            matchingEasyFilterCurrentValue || (filterViewModel.currentValue as List<*>).contains(
                                                filterType
                                            )
                                    }
                                }
                                matchingEasyFilterCurrentValue =
                                    matchingEasyFilterCurrentValue || currentlyCheckedMultiCategoriesCount != 0
                            } else {
                                for (child in item.children) {
                                    if (child.id == filterType) {
                                        easyFiltersFilterIndex = idx
                                        if (filterViewModel.currentValue is List<*>) {
                                            matchingEasyFilterCurrentValue =
                                                matchingEasyFilterCurrentValue || (filterViewModel.currentValue as List<*>).contains(
                                                    filterType
                                                )
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // A multi-category chip takes the filter button's height, so it lines up with the button.
        // Regular chips wrap their content.
        val filterTheme = filterScreenComponent.getTheme(filterBar.context)
        val filterEasyLabelTextView =
            if (isMultiCategoryFilter) {
                multiCategoryChip(
                    matchingEasyFilterCurrentValue,
                    filterTheme,
                    currentlyCheckedMultiCategoriesCount
                )
            } else {
                regularChip(matchingEasyFilterCurrentValue, filterTheme)
            }
        filterBar.setVerticalGravity(Gravity.CENTER_VERTICAL)
        filterEasyLabelTextView.layoutParams =
                LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    if (isMultiCategoryFilter) filterButton.height else ViewGroup.LayoutParams.WRAP_CONTENT
                ).apply {
                    setMargins(
                        filterBar.context.resources.getDimensionPixelSize(R.dimen.schedule_filter_button_horizontal_margin),
                        filterBar.context.resources.getDimensionPixelSize(R.dimen.schedule_filter_button_padding_small),
                        filterBar.context.resources.getDimensionPixelSize(R.dimen.schedule_filter_button_horizontal_margin),
                        filterBar.context.resources.getDimensionPixelSize(R.dimen.schedule_filter_button_padding_small)
                    )
                }
        // The helper needs the view that shows the label: the label inside the inflated layout for
        // a multi-category chip, or the Chip itself.
        val filterEasyLabel: TextView = if (isMultiCategoryFilter) {
            filterEasyLabelTextView.findViewById<TextView>(R.id.label)!!
        } else {
            filterEasyLabelTextView as Chip
        }
        // The helper is bound to the filter index found above. Its doUpdate runs at once with the
        // current filterId.
        val easyFilterHelper = filterScreenComponent.getScheduleEasyFilterHelper(
            filterEasyLabelTextView, filterEasyLabel,
            filterTheme, filterType,
            filterLabel, filterBar.context,
            easyFiltersFilterIndex
        )
            .apply { doUpdate(filterId) }
        // Clicking a multi-category chip opens the sheet for its tree item, not a toggle, and is
        // tracked as a bottom-sheet event. Nothing opens if no parent item was found.
        if (isMultiCategoryFilter) {
            filterEasyLabelTextView.setOnClickListener {
                presetEasyFilterId?.let { easyFilterId -> showBottomSheetCall(easyFilterId, easyFiltersFilterIndex) }
                easyFilterHelper.trackEvent(bottomSheet = true)
            }
        }
        // Only regular chip helpers are tracked in filterHelpers; the multi-category chip works
        // through its click handler.
        if (!isMultiCategoryFilter) {
            filterHelpers.add(easyFilterHelper)
        }
        // Each chip view is recorded before it is added, so clearChips can later remove it.
        easyFilterChips.add(filterEasyLabelTextView)
        filterBar.addView(filterEasyLabelTextView)
    }

    /**
     * Builds a checkable Chip themed with a MaterialComponents theme, which Chip requires. Text,
     * background and stroke colours switch on the checked state. The check icon is turned off, so
     * only colour shows the state.
     */
    private fun regularChip(isCheckedLookup : Boolean, filterTheme : FilterTheme): View {
        val filterChip = Chip(
            ContextThemeWrapper(
                requireContext(),
                com.google.android.material.R.style.Theme_MaterialComponents_Light
            ), null,
            com.google.android.material.R.style.Theme_MaterialComponents_Light
        )
        CustomFont.getInstance(filterChip.context)
            .applyFont(filterChip)
        filterChip.isCheckable = true
        filterChip.isChecked = isCheckedLookup

        filterChip.gravity = Gravity.CENTER
        filterChip.setChipStrokeWidthResource(R.dimen.schedule_filters_button_border_width)
        filterChip.setTextColor(
            createChipColorStateList(
                filterTheme
                    .filterButtonActiveTextColor,
                filterTheme.filterButtonTextColor
            )
        )
        filterChip.chipBackgroundColor = createChipColorStateList(
            filterTheme
                .filterButtonActiveColor,
            filterTheme.filterButtonBackgroundColor
        )
        filterChip.chipStrokeColor = createChipColorStateList(
            filterTheme
                .filterButtonActiveColor,
            filterTheme.filterButtonStrokeColor
        )
        filterChip.checkedIcon = null
        filterChip.isCheckedIconVisible = false
        return filterChip
    }

    /**
     * Inflates the category button layout and clears its background tint so the theme's on/off
     * styling isn't tinted over. The badge gets an oval background in theme colours. The activity
     * cast requires an attached fragment.
     */
    private fun multiCategoryChip(isCheckedLookup: Boolean, filterTheme: FilterTheme, count: Int): View {
        val view =
            LayoutInflater.from(context).inflate(R.layout.category_button, null)
                .also { it.backgroundTintList = null }
        if (isCheckedLookup) {
            filterTheme.setEasyFilterOnTheme(view, activity as Activity)
        } else {
            filterTheme.setEasyFilterOffTheme(view, activity as Activity)
        }
        view.findViewById<TextView>(R.id.badge)!!.apply {
            background =
                GradientDrawable().apply {
                    shape = GradientDrawable.OVAL
                    setColor(
                        Theme.getColor(
                            Controller.getContext(),
                            "menudrawer_badge_bg", true
                        )!!.toInt()
                    )
                }
            setTextColor(
                Theme.getColor(
                    Controller.getContext(),
                    com.selbero.azimov.R.color.badge_text_color
                )
            )
            // The badge is hidden when count is zero or hideBadge is set. Otherwise it shows the
            // capped count, so 150 shows 99+.
            if (count == 0 || hideBadge) {
                gone()
            } else {
                text = count.toStringWithMaxOf(99)
                visible()
            }
        }
        return view
    }

    /**
     * Example with max 99: 99 gives "99" and 100 gives "99+".
     */
    private fun Int.toStringWithMaxOf(max: Int): String =
        if (this > max) "$max+" else this.toString()

    /**
     * ColorStateList uses the first state set that matches. A checked chip gets checkedColor, and
     * any chip not checked gets uncheckedColor.
     */
    private fun createChipColorStateList(checkedColor: Int, uncheckedColor: Int): ColorStateList {
        val checked = intArrayOf(android.R.attr.state_checked)
        val notChecked = intArrayOf(-android.R.attr.state_checked)

        return ColorStateList(
            arrayOf(checked, notChecked),
            intArrayOf(checkedColor, uncheckedColor)
        )
    }

    /**
     * Keeps only data states, drops repeated emissions, then drops states whose count, max count
     * and filters all match the previous ones. On the main thread each state is cached for its
     * page type. A change can send FilterChange, and chips are rebuilt when this page type is
     * shown. firstCall is local to each subscription, so the first state after every onStart is
     * only cached and doesn't reload the schedule.
     */
    private fun addFilterViewStateSubscriber(filterViewModel: MviFilterViewModel, pageType: PageType) {
        var firstCall = true
        disposables.add(
            filterViewModel.filterViewState
                .subscribeOn(Schedulers.io())
                .filter { filterViewState ->
                    filterViewState.data is FilterDataViewModel
                }
                .distinctUntilChanged()
                .map { filterViewState -> filterViewState.data as FilterDataViewModel }
                .distinctUntilChanged { previous: FilterDataViewModel, current: FilterDataViewModel ->
                    previous.currentCount == current.currentCount
                            && previous.maxCount == current.maxCount
                            && previous.filters == current.filters
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { state ->
                    val showingBottomSheet = showingBottomSheet
                    val pageUseCase =
                        appComponent.defaultPagesUseCase.pageUseCases[viewPager.currentItem]
                    // Stays true only when the state differs from the one cached for this page, so
                    // a repeat leaves the schedule alone.
                    var thisPageChanged = true
                    if(pageType == PageType.Defaults.SCHEDULE) {
                        if(filterDataViewModelSchedule != state) {
                            filterDataViewModelSchedule = state
                        } else {
                            thisPageChanged = false
                        }
                    } else {
                        if(filterDataViewModelMyAgenda != state) {
                            filterDataViewModelMyAgenda = state
                        } else {
                            thisPageChanged = false
                        }
                    }
                    // While the sheet is open, edits are cached without reloading, because Apply
                    // sends FilterChange itself. Example: after a dismiss that sets the skip flag,
                    // the restored state clears the flag instead of reloading.
                    if (!showingBottomSheet && thisPageChanged) {
                        if (skipNextFilterChange) {
                            skipNextFilterChange = false
                        } else {
                            if (firstCall) {
                                firstCall = false
                            } else {
                                onIntent(MviScheduleIntent.FilterChange())
                            }
                        }
                    }
                    // Chips follow only the visible page. A state for the hidden page is cached
                    // and used when that page is selected.
                    if(pageUseCase.pageType == pageType) {
                        populateEasyFilterChips(
                            filterScreenComponent,
                            state
                        )
                    }
                }
        )
    }

    /**
     * The screen view and the current page are tracked on every resume, not only on the first.
     */
    override fun onResume() {
        super.onResume()
        trackScreenView()
        analyticsOnPageChangeListener.makeTrackCall()
    }

    /**
     * Today's date in the configured zone at midnight. For example, 14:35 becomes 00:00 of the
     * same day in that zone, so the day selector compares whole days.
     */
    protected open fun refreshTime() {
        val current = ZonedDateTime.now(ZoneId.of(appComponent.config.defaultTimeZone()))
            .truncatedTo(ChronoUnit.DAYS)
        daySelectorAdapter.updateToday(current)
    }

    /**
     * A non-null day sets the title and the padding view's accessibility text to the formatted
     * day, but only when the day changed. A null day falls back to the navigation title for both.
     */
    protected open fun updateMonth(dateTime: ZonedDateTime?) {
        dateTime?.let {
            val newMonth = dateTime.truncatedTo(ChronoUnit.DAYS)
            if (newMonth != currentMonth) {
                currentMonth = newMonth
                requireActivity().setTitle(newMonth.format(dataFormatter))
                val paddingView =
                    requireActivity().findViewById<View>(com.selbero.azimov.R.id.view_padding)
                paddingView?.contentDescription = newMonth.format(dataFormatter)
            }
        } ?: run {
            requireActivity().setTitle(nav?.title)
            val paddingView =
                requireActivity().findViewById<View>(com.selbero.azimov.R.id.view_padding)
            paddingView?.contentDescription = nav?.title
        }
    }

    /**
     * Ends the render, filter and applied-state subscriptions. Emptying showResultsDisposable
     * makes the next render rebind the results subscription, even for the same filterId.
     */
    override fun onStop() {
        super.onStop()
        disposables.clear()
        showResultsDisposable.clear()
        BusProvider.unregister(this)
        // a screen replaced before it started has no receiver to remove
        runCatching { activity?.unregisterReceiver(timeChangedReceiver) }
    }

    /**
     * The adapter is created here, before onCreateView and initViews hand it to the day selector
     * and before refreshTime in onStart uses it.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        daySelectorAdapter = DaySelectorAdapter(screenComponent.theme, appComponent.config)
    }

    /**
     * Receives search events from the event bus while started. A close click makes the activity
     * rebuild its options menu.
     */
    @Subscribe
    open fun getSearchClick(onSearchClick: SearchListener) {
        if (onSearchClick.closeClicked) {
            requireActivity().invalidateOptionsMenu()
        }
    }

    /**
     * Returns the view registered in initViews and ignores the view argument.
     */
    override fun getEmptyView(view: View): EmptyView = emptyView

    override fun onDestroyView() {
        super.onDestroyView()
        // the views are set up when the Compose content first lays out; a screen replaced before that has none
        if (!::viewPager.isInitialized) return
        // The callbacks and the adapter are released before the adapter is disposed, so no page
        // callback reaches a disposed adapter.
        viewPager.unregisterOnPageChangeCallback(onPageChangeListener)
        viewPager.unregisterOnPageChangeCallback(analyticsOnPageChangeListener)
        viewPager.adapter = null
        tabLayout.setupWithViewPager(null)
        pagerAdapter?.dispose()
        pagerAdapter = null

    }

    /**
     * Cancelling the scope cancels all coroutines the pager adapter launched in it. Helpers still
     * in filterHelpers are destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        backgroundScope.coroutineContext.cancel()
        for (filterHelper in filterHelpers) {
            filterHelper.onDestroy()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Views are set up in the compose AndroidView factory instead.
    }

    /**
     * The filter button and the public/private selector are never visible together. The button
     * shows on every page except my agenda, and the selector only on my agenda when a show list is
     * configured.
     */
    private fun refreshUniqueFilterButtonsVisibility(currentPageType: PageType) {
        filterButton.visibility = if (currentPageType != PageType.Defaults.MY_AGENDA) {
            View.VISIBLE
        } else {
            View.GONE
        }
        val showListFilter = appComponent.scheduleEasyFiltersUseCase.scheduleShowList
        publicPrivateSelector.visibility =
            if (currentPageType == PageType.Defaults.MY_AGENDA && showListFilter.isNotEmpty()) View.VISIBLE else View.GONE
    }

    /**
     * Sends REQUESTED only. renderSuccess starts the login when a state carries that auth value.
     */
    protected open val loginOnClick: () -> Unit = {
        onIntent(MviScheduleIntent.AuthChange(AuthState.REQUESTED))
    }

    protected open val onActionModelClick: (ActionModel) -> Unit = { model: ActionModel ->
        onIntent(MviScheduleIntent.Action(model))
    }

    /**
     * Every user action reaches the schedule view model through this single method, so a subclass
     * can intercept all of them here.
     */
    protected open fun onIntent(intent: MviScheduleIntent) {
        viewModel.onIntent(intent)
    }

    /**
     * Scoped to the activity, so the view model outlives the fragment. The lazy block runs once
     * per fragment instance and initializes the view model with the parsed navigation uri whenever
     * nav has one.
     */
    override val viewModel: MviScheduleViewModel by lazy {
        ViewModelProvider(requireActivity(), screenComponent.viewModelFactory).get(
            MviScheduleViewModel::class.java
        ).apply {
            nav?.toUri()?.let {
                this.initialize(screenComponent.navParser.parseNavUri(it))
            }
        }
    }

    /**
     * The section header's height is passed as the scroll offset when a page list is moved to a
     * position.
     */
    private fun getPageScrollOffset() = sectionheader.height

    /**
     * Shows the content views, then hides the filter bar and header on my agenda while not
     * authenticated. The results count counts only real entries, leaving out day sections, empty
     * days, sponsorships and gaps: two day sections, five sessions and one gap give 5. Pages and
     * days are reset only on the first success or when data changed. Position updates, filter
     * binding for the current page, take-over actions and login follow.
     */
    override fun renderSuccess(viewState: ScheduleViewState) {
        emptyView.setState(0)
        emptyView.gone()
        daySelector.visible()
        daySelectorDivider.visible()
        tabLayout.visible()
        viewPager.visible()
        sectionheader.visible()
        sectionHeaderContainer.visible()
        if (!appComponent.config.hideFilters()) {
            filterBarView.visible()
        }
        tabContainer.visible()
        val isReload = lastLoadSuccess
        // The pager's current item is used as an index into the pages, so the two must stay
        // aligned.
        if (viewState.data != null &&
                (viewState.data.pages[viewPager.currentItem].pageType ==
                        PageType.Defaults.MY_AGENDA)) {
            if (viewState.authState != AuthState.AUTHENTICATED) {
                filterBarView.gone()
                sectionHeaderContainer.visibility = View.GONE
            } else {
                if (!appComponent.config.hideFilters()) {
                    filterBarView.visible()
                }
                sectionHeaderContainer.visibility=View.VISIBLE
            }
        }
        if (viewState.data != null) {
            setResultsText(viewState.data.pages[viewPager.currentItem].scheduleMap.values.count {
                it !is DaySectionViewModel && it !is DefaultScheduleEmptyDayViewModel &&
                        it !is SponsorshipViewModel && it !is DefaultScheduleGapViewModel
            })
        }
        // A reload with unchanged data keeps the current days and pages, so the lists don't reset
        // while the user scrolls.
        if (viewState.data != null && (viewState.dataChanged || !isReload)) {
            daySelector.setDays(viewState.data.days)
            val pagePosition = viewState.positionData?.pagePosition?.index ?: 0
            // The page is set after the pager lays out. The analytics callback is unregistered
            // during this programmatic change, so it isn't counted as a page view.
            viewPager.post {
                viewPager.unregisterOnPageChangeCallback(analyticsOnPageChangeListener)
                viewPager.currentItem = pagePosition
                viewPager.registerOnPageChangeCallback(analyticsOnPageChangeListener)
            }
            analyticsOnPageChangeListener.pages = viewState.data.pages
            // When the pages are bound, the result syncs the tab description and moves the pager
            // if the index changed, reporting it to analytics by hand. It then applies schedule
            // scroll updates on the new pages.
            pagerAdapter?.setPages(viewState.data.pages, viewState.positionData)
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribeBy(onError = { renderError(it) },
                    onSuccess = {pageData ->
                        val currentIndex = pageData.pagePosition.index
                        setTabContentDescription(currentIndex)
                        if (currentIndex != lastPageIndex) {
                            lastPageIndex = currentIndex
                            viewPager.unregisterOnPageChangeCallback(analyticsOnPageChangeListener)
                            viewPager.currentItem = currentIndex
                            viewPager.registerOnPageChangeCallback(analyticsOnPageChangeListener)
                            analyticsOnPageChangeListener.onPageSelected(currentIndex)
                        }
                        pageData.updates?.forEach {
                            when (it.position) {
                                is PositionViewModel.Schedule -> pagerAdapter?.updatePosition(
                                    it, getPageScrollOffset()
                                )
                                else -> {}
                            }
                        }
                    })?.let {
                        // A new mediator is attached each time pages are bound, and the old one is
                        // detached first so the tabs are rebuilt from the current adapter titles.
                        tabLayoutMediator?.detach()
                        tabLayoutMediator = TabLayoutMediator(tabLayout, viewPager) { tab, position ->
                            tab.text = (viewPager.adapter as SchedulePagerAdapter).getPageTitle(position) }
                            .also { mediator -> mediator.attach() }
                        setPagesDisposables.clear()
                        disposables.add(it)
                    }
        }
        // On the first success, the day selector is placed from dayPosition. Day updates move the
        // selector, while schedule updates scroll the list only when data didn't change, because
        // setPages applies them in that case. Each applied update also sets the header from its
        // day, or from dayPosition when it has none.
        viewState.positionData?.let { positionData ->
            if (!isReload) {
                daySelector.updatePosition(PositionUpdate(positionData.dayPosition, false))
            }
            hasUpdatedSchedulePosition = false
            positionData.updates?.forEach {
                when (val position = it.position) {
                    is PositionViewModel.Day -> {
                        daySelector.updatePosition(it)
                        hasUpdatedSchedulePosition = true
                        showHeaderText(position.day ?: positionData.dayPosition.day)
                    }
                    is PositionViewModel.Schedule -> if (!viewState.dataChanged) {
                        pagerAdapter?.updatePosition(it, getPageScrollOffset())
                        hasUpdatedSchedulePosition = true
                        showHeaderText(position.day ?: positionData.dayPosition.day)
                    }
                    else -> {}
                }
            }
            // When updates exist but none moved anything, the list falls back to the user's own
            // schedule position.
            if (!hasUpdatedSchedulePosition && !viewState.dataChanged && positionData.updates != null) {
                positionData.userSchedulePosition?.let { schedulePosition: PositionViewModel.Schedule ->
                    pagerAdapter?.updatePosition(
                        PositionUpdate(schedulePosition, false), getPageScrollOffset()
                    )

                }
            }
            updateMonth(positionData.dayPosition.day)
        }
        // Filters are bound again when the page's filter id changes or the results subscription is
        // empty, as after onStop. This resubscribes applied() to show or hide the count, sets the
        // selector text and initializes the matching filter view model. Button visibility is
        // refreshed and every helper is updated with the new id.
        viewState.positionData?.pagePosition?.let {
            val index: Int = it.index
            val pageId = viewState.data?.pages?.get(index)
            pageId?.let { page ->
                if (filterId != page.filterId ||
                        showResultsDisposable.size() == 0) {
                    filterId = page.filterId
                    showResultsDisposable.clear()
                    val registry = page.filterId?.let {
                        filterScreenComponent.appComponent
                            .registry.getUseCase(it)
                    }
                    val disposable = registry
                        ?.applied()
                        ?.subscribeOn(Schedulers.io())
                        ?.observeOn(AndroidSchedulers.mainThread())
                        ?.subscribe { applied ->
                            if (applied) {
                                resultsCount.visible()
                            } else {
                                resultsCount.gone()
                            }
                        }
                    disposable?.let { showResultsDisposable.add(it) }
                    filterId?.let {publicPrivateSelector.initPublicPrivateSelectorText(it, composeOnOptionSelected)}
                    if (page.pageType == PageType.Defaults.MY_AGENDA) {
                        filterViewModelMyAgenda.onIntent(MviFilterIntent.Initialize(filterId))
                    } else if(page.pageType == PageType.Defaults.SCHEDULE) {
                        filterViewModelSchedule.onIntent(MviFilterIntent.Initialize(filterId))
                    }
                    refreshUniqueFilterButtonsVisibility(page.pageType)
                    for (filterHelper in filterHelpers) {
                        filterHelper.doUpdate(filterId)
                    }
                }
            }
        }
        renderActionTakeOver(viewState)
        lastLoadSuccess = true
        // Login starts when a state asks for it, and the intent moves the auth state to
        // AUTHENTICATING, so the next render doesn't start a second login.
        if(viewState.authState == AuthState.REQUESTED) {
            AttendeeApi.getInstance().login(activity, attendeeActivatedListener)
            onIntent(MviScheduleIntent.AuthChange(AuthState.AUTHENTICATING))
        }
        // Once authenticated, chips are built only when the bar has none, so later renders don't
        // rebuild them.
        if (viewState.authState == AuthState.AUTHENTICATED) {
            if(easyFilterChips.isEmpty()) {
                populateEasyFilterChips()
            }
        }
    }

    /**
     * Everything before the last space is bolded: "12 results" shows 12 in bold. A text with no
     * space stays plain.
     */
    private fun setResultsText(count: Int) {
        val text = resources.getQuantityString(com.selbero.azimov.R.plurals.x_results, count, count)
        val styledText = SpannableStringBuilder(text)
        val spaceIndex = text.lastIndexOf(' ')
        if (spaceIndex >= 0) {
            styledText.setSpan(StyleSpan(Typeface.BOLD), 0, spaceIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        }
        resultsCount.text = SpannableString(styledText)
    }

    /**
     * Sends the current page's filter count into Compose, which updates the Apply button text.
     * Nothing is sent before that page's first filter state.
     */
    private fun refreshResultsLabel(currentPageType: PageType) {
        val state =
            if (currentPageType == PageType.Defaults.MY_AGENDA) filterDataViewModelMyAgenda else filterDataViewModelSchedule
        state?.let {
            composeOnResultsChanged(it.currentCount)
        }
    }

    /**
     * The previously selected tab's description goes back to its plain text. The new one gets the
     * selected-tab description that includes its title.
     */
    private fun setTabContentDescription(selectedTabIndex: Int) {
        val lastTab = tabLayout.getTabAt(lastTabPosition)
        val tab = tabLayout.getTabAt(selectedTabIndex)
        lastTab?.contentDescription = lastTab?.text
        tab?.contentDescription =
            getApplicationContext().getString(R.string.selected_tab_content_description, tab?.text)
        lastTabPosition = selectedTabIndex
    }

    /**
     * Loading, empty and error renders all hide the content views and reset lastLoadSuccess, so
     * the next success rebinds days and pages. They also clear the analytics pages.
     */
    override fun renderLoading() {
        super.renderLoading()
        daySelector.gone()
        daySelectorDivider.gone()
        tabLayout.gone()
        viewPager.gone()
        lastLoadSuccess = false
        analyticsOnPageChangeListener.clearPages()
        filterBarView.gone()
    }

    override fun renderEmpty() {
        super.renderEmpty()
        daySelector.gone()
        daySelectorDivider.gone()
        tabLayout.gone()
        viewPager.gone()
        lastLoadSuccess = false
        analyticsOnPageChangeListener.clearPages()
        filterBarView.gone()
    }

    /**
     * Logs the throwable when one is given, then hides the content the same way as loading.
     */
    override fun renderError(e: Throwable?) {
        super.renderError(e)
        e?.let {
            Log.e("ScheduleFragment", e.message ?: "", e)
        }
        daySelector.gone()
        daySelectorDivider.gone()
        tabLayout.gone()
        viewPager.gone()
        lastLoadSuccess = false
        analyticsOnPageChangeListener.clearPages()
        filterBarView.gone()
    }

    /**
     * For a ready take-over, the registry tries to show it, and its callback reports the result.
     * When it can't take over, the target is reported as its own result, so the view model treats
     * it as consumed.
     */
    protected open fun renderActionTakeOver(state: ScheduleViewState) {
        when (val renderState = state.takeOverRenderState) {
            is TakeOverRenderState.RenderReady -> {
                val target = renderState.current
                if (!actionRegistry.takeOverIfPossible(requireActivity(), target) {
                        onIntent(MviScheduleIntent.ConsumeTakeOverAction(target, it))
                    }) {
                    onIntent(MviScheduleIntent.ConsumeTakeOverAction(target, target))
                }
            }
            else -> {}
        }
    }

    /**
     * The gradient is applied only when the header container's background is a GradientDrawable;
     * any other background keeps its own colours.
     */
    protected open fun applyTheme(theme: ScheduleTheme) {
        daySelector.setBackgroundColor(theme.daySelectorBackgroundColor)

        tabContainer.setBackgroundColor(theme.tabContainerBackgroundColor)
        tabsCardView.strokeColor = theme.tabBorderColor
        tabLayout.setTabTextColors(theme.tabUnSelectedTextColor, theme.tabSelectedTextColor)
        tabLayout.setSelectedTabIndicatorColor(theme.tabIndicatorColor)
        tabLayout.setBackgroundColor(theme.tabBackgroundColor)
        daySelectorDivider.setBackgroundColor(theme.daySelectorDividerColor)

        sectionheader.setTextColor(theme.sectionHeaderTextColor)
        (sectionHeaderContainer.background as? GradientDrawable)?.apply {
            colors = intArrayOf(
                theme.sectionHeaderBackgroundColor,
                theme.sectionHeaderBackgroundColorGradient
            )
            angle(theme.sectionHeaderBackgroundColorGradientAngle)
        }
    }

    /**
     * Tracks a screen view only when navigation data exists.
     */
    protected open fun trackScreenView() {
        nav?.let {
            ScreenViewUtil.trackScreenView(
                ScheduleScreenView(it)
            )
        }
    }

    /**
     * The formatter returns the visible text and a separate accessibility description for the same
     * day.
     */
    private fun showHeaderText(dateTime: ZonedDateTime?) {
        val (text, contentDescription) = scheduleDateFormatter.formatSectionDay(dateTime)
        sectionheader.text = text
        sectionheader.contentDescription = contentDescription
    }
}
