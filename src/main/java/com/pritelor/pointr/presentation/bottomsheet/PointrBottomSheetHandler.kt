/*
 * Keeps one current bottom-sheet type across three sheets built once from the given views:
 * buildings, venue details and quick actions. Each show method first calls setCurrentType. On a
 * type change, that records the previous type, reports the new one through
 * onCurrentViewTypeChanged and hides every sheet. The show method then wires the callbacks into
 * the chosen sheet, renders it and expands it. dismissIfExists clears the type and hides
 * everything.
 */
package com.pritelor.pointr.presentation.bottomsheet

import android.view.View

import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner

import com.pritelor.analytics2.domain.TrackEvent
import com.pritelor.library.feature.schedule.view.widget.list.ScheduleDateFormatter
import com.pritelor.pointr.config.PointrConfig
import com.pritelor.pointr.domain.model.PointrScheduleItem
import com.pritelor.pointr.presentation.bottomsheet.quickactions.PointrQuickActionItemsBottomSheet
import com.pritelor.pointr.presentation.bottomsheet.quickactions.QuickActionListItemViewModel
import com.pritelor.pointr.presentation.model.PointrMapHighlightsUI
import com.pritelor.pointr.presentation.model.VenueDataUI
import com.pritelor.pointr.presentation.theme.PointrTheme
import com.brabevel.core.management.models.Building
import com.brabevel.core.poi.models.Poi

open class PointrBottomSheetHandler(
    private val fragment: Fragment,
    private val config: PointrConfig,
    private val theme: PointrTheme,
    private val dateFormatter: ScheduleDateFormatter,
    private val viewLifecycleOwner: LifecycleOwner,
    venueDetailsView: View,
    buildingsView: View,
    quickActionsView: View,
    difficultySection: View,
    private val onCurrentViewTypeChanged: (PointrBottomSheetType?) -> Unit
) {
    /**
     * The sheets are built during construction, and the buildings sheet calls requireContext in
     * its init, so the fragment must be attached and the views inflated before this handler is
     * created.
     */
    private val buildingsBottomSheet: PointrBuildingsBottomSheet = PointrBuildingsBottomSheet(
        view = buildingsView,
        config = config,
        fragment = fragment
    )

    private val venueDetailsBottomSheet: PointrVenueDetailsBottomSheet =
        PointrVenueDetailsBottomSheet(
            view = venueDetailsView,
            config = config,
            fragment = fragment,
            difficultySection = difficultySection,
            viewLifecycleOwner = viewLifecycleOwner
        )

    private val quickActionItemsBottomSheet: PointrQuickActionItemsBottomSheet =
        PointrQuickActionItemsBottomSheet(
            view = quickActionsView,
            config = config,
            theme = theme,
            fragment = fragment,
            dateFormatter = dateFormatter
        )

    /**
     * Used to hide all three sheets together, both on a type change and on dismiss.
     */
    private val allBottomSheets = listOf(
        buildingsBottomSheet,
        venueDetailsBottomSheet,
        quickActionItemsBottomSheet
    )

    private var current: PointrBottomSheetType? = null
    /**
     * The setter runs on every assignment, even of an equal value. It copies the old type into
     * lastViewType before storing the new one, then reports the new value. Example: VenueDetails
     * is current and dismissIfExists runs, so lastViewType becomes VenueDetails and the callback
     * gets null. A second dismiss makes lastViewType null as well.
     */
    var currentViewType: PointrBottomSheetType?
        private set(value) {
            lastViewType = current
            current = value
            onCurrentViewTypeChanged.invoke(value)
        }
        get() = current

    var lastViewType: PointrBottomSheetType? = null
        private set

    /**
     * The types are data objects, so this is an identity-style match, and a null current type
     * matches nothing.
     */
    open fun checkContentType(typeCheck: PointrBottomSheetType): Boolean {
        return currentViewType == typeCheck
    }

    open fun showVenueInfoCard(
        venue: VenueDataUI?,
        indexSerials: Set<Long>?,
        poi: Poi,
        isLinkedPoi: Boolean,
        isFirstStepWatcher: () -> Boolean,
        onFirstStepClickAnalyticsEvent: () -> Unit,
        onSubsequentStepClickAnalyticsEvent: () -> Unit,
        onStartNavigation: (Poi?) -> Unit,
        onRequestNavigationMode: (Poi?) -> Unit,
        onClose: () -> Unit,
        onOpenVenueDetailsAnalyticsEvent: () -> Unit,
        onMapTapViewDetailsButtonTrack: (TrackEvent) -> Unit
    ) {
        // The type is set first so that a type change hides the other sheets before this one is
        // rendered and expanded. Showing the same type again skips the hiding and the callback and
        // re-renders in place.
        setCurrentType(PointrBottomSheetType.VenueDetails)

        with(venueDetailsBottomSheet) {
            // Each call replaces the previous close listener, so only the latest onClose is kept.
            setOnCloseListener { onClose.invoke() }
            render(
                venue = venue,
                indexSerials = indexSerials,
                poi = poi,
                isLinkedPoi = isLinkedPoi,
                isFirstStepWatcher = isFirstStepWatcher,
                onFirstStepClickAnalyticsEvent = onFirstStepClickAnalyticsEvent,
                onSubsequentStepClickAnalyticsEvent = onSubsequentStepClickAnalyticsEvent,
                onStartNavigation = onStartNavigation,
                onRequestNavigationMode = onRequestNavigationMode,
                onMapTapViewDetailsButtonTrack = onMapTapViewDetailsButtonTrack,
                onOpenVenueDetailsAnalyticsEvent = onOpenVenueDetailsAnalyticsEvent
            )

            // This expands to full height, but expand uses no force, so a sheet left half expanded
            // stays half expanded.
            expand()
        }
    }

    /**
     * Forwards to the venue sheet without touching the current type, so it acts even when another
     * sheet type is current.
     */
    open fun showNavigationReady(poi: Poi, travelTimeMin: Int, distanceText: String) {
        venueDetailsBottomSheet.showNavigationReady(poi, travelTimeMin, distanceText)
    }

    open fun loadingDirections(loading: Boolean) {
        venueDetailsBottomSheet.loadingDirections(loading)
    }

    open fun showBuildingSelector(
        buildings: List<Building>,
        onSelected: (Building) -> Unit,
        onClose: () -> Unit
    ) {
        setCurrentType(PointrBottomSheetType.BuildingList)

        with(buildingsBottomSheet) {
            setOnCloseListener { onClose.invoke() }
            // The selection listener is replaced on every call, like the close listener.
            setOnSelectedListener { building -> onSelected.invoke(building) }
            render(buildings)
            expand()
        }
    }

    open fun showQuickActionsSelector(
        uiState: PointrMapHighlightsUI.PointrMapHighlightOptionUI,
        onSelected: (PointrScheduleItem) -> Unit,
        onToggleFilter: (String, Boolean) -> Unit,
        onClose: () -> Unit
    ) {
        setCurrentType(PointrBottomSheetType.QuickActionItemList)

        val list: List<QuickActionListItemViewModel>
        val isLoading: Boolean
        // Only a Success state supplies rows. Any other state renders an empty list with loading
        // set to true.
        if (uiState.data is PointrMapHighlightsUI.PointrMapHighlightData.Success) {
            list = (uiState.data as PointrMapHighlightsUI.PointrMapHighlightData.Success).listItems
            isLoading = false
        } else {
            list = emptyList()
            isLoading = true
        }

        with(quickActionItemsBottomSheet) {
            setOnCloseListener { onClose.invoke() }
            setOnSelected { item -> onSelected.invoke(item) }
            setOnToggleFilter(onToggleFilter)
            render(uiState.type, uiState.filters, list, isLoading)
            // Quick actions open half expanded, unless the sheet is already expanded or half
            // expanded, in which case it keeps its state.
            expand(half = true)
        }
    }

    /**
     * Safe to call when nothing is shown, but it still runs the type setter and its callback with
     * null each time.
     */
    open fun dismissIfExists() {
        currentViewType = null
        allBottomSheets.forEach { bottomSheet ->
            bottomSheet.hide()
        }
    }

    /**
     * When the requested type is already current, nothing changes, so the sheet already on screen
     * stays visible for re-rendering.
     */
    private fun setCurrentType(type: PointrBottomSheetType) {
        if (!checkContentType(type)) {
            currentViewType = type
            allBottomSheets.forEach { bottomSheet ->
                bottomSheet.hide()
            }
        }
    }
}
