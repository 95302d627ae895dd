/*
 * Turns search-panel callbacks into actions on the map widget fragment. The fragment is held only
 * through a weak reference, so each callback first fetches it and does nothing once it has been
 * collected. The main entry, onSearchEventForPoiWithOrigin, branches on the search action to
 * highlight and focus a POI (flat or tilted), start navigation to it, or open its detail view. The
 * detail path also hides search, syncs the level selector and focuses the camera. Camera moves and
 * hiding the search fragment are posted to the UI thread through the fragment's executor;
 * highlighting, level selection and the detail view run on the calling thread.
 */
package com.brabevel.core.map.handlers

import com.brabevel.FragmentMapWidgetBinding
import com.brabevel.core.analytics.model.PTRPoiEventOrigin
import com.brabevel.core.management.PTRListener
import com.brabevel.core.management.models.Site
import com.brabevel.core.map.models.PTRSearchAction
import com.brabevel.core.map.models.PTRSearchLayoutState
import com.brabevel.core.map.models.PoiDetailsModel
import com.brabevel.core.map.models.error.ErrorCategory
import com.brabevel.core.map.models.error.ErrorCause
import com.brabevel.core.map.models.events_listeners.LevelSelectorEventListener
import com.brabevel.core.map.models.events_listeners.SearchEventsListener
import com.brabevel.core.map.viewmodels.level_selector.LevelViewModel
import com.brabevel.core.map.viewmodels.search.SearchItemViewModel
import com.brabevel.core.map.views.PTRMapWidgetFragment
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.poi.models.PoiCategory
import java.lang.ref.WeakReference

internal open class SearchEventsHandler(mapWidgetFragment: PTRMapWidgetFragment) : SearchEventsListener {

    /**
     * Weak, so the handler does not keep the fragment alive; every method calls get() and treats
     * null as nothing to do.
     */
    private val mapWidgetRef = WeakReference(mapWidgetFragment)

    @Deprecated("This method is replaced with signature including origin. " +
            "Please refer to that." +
            "onSearchEventForPoiWithOrigin(PTRSearchAction, PoiDetailsModel, PTRPoiEventOrigin)",
        ReplaceWith(
            "onSearchEventForPoiWithOrigin(action, poiDetailsModel, PTRPoiEventOrigin.Unknown)",
            "com.brabevel.core.analytics.model.PTRPoiEventOrigin"
        ))
    /**
     * Only logs a warning and performs none of the map actions, so callers still using this
     * signature see no change on the map.
     */
    override fun onSearchEventForPoi(action: PTRSearchAction, poiDetailsModel: PoiDetailsModel) {
        Plog.w("This method will be removed in the next major update. " +
                "Please start using [onSearchEventForPoiWithOrigin]")
    }

    override fun onSearchEventForPoiWithOrigin(
        action: PTRSearchAction,
        poiDetailsModel: PoiDetailsModel,
        origin: PTRPoiEventOrigin
    ) {
        when (action) {
            // Clears every existing highlight before highlighting this POI, so only one stays
            // marked; the camera move is posted to the UI thread after both calls.
            PTRSearchAction.FocusOnPoi -> {
                val mapWidget =
                    mapWidgetRef.get()

                mapWidget?.run {
                    this.mapFragment?.unhighlightAllPois()
                    this.mapFragment?.highlightPoi(poiDetailsModel.poi)
                    executor.runOnUiThread {
                        focusMapOnPoi(this, poiDetailsModel)
                    }
                }
            }
            PTRSearchAction.FocusOnPoiTilted -> {
                highlightAndFocusPoi(poiDetailsModel)
            }
            // Sets isTakeMeThereTapped to true before navigating, while the detail branch sets it
            // to false. Navigation starts only if the map fragment's own widget reference still
            // resolves, and null is passed as the second argument.
            PTRSearchAction.NavigateToPoi -> {
                val mapWidget =
                    mapWidgetRef.get()

                mapWidget?.run {
                    this.searchFragment?.isTakeMeThereTapped = true
                    this.mapFragment?.mapWidget?.get()?.run {
                        startNavigation(poiDetailsModel.poi, null)
                    }
                }
            }
            PTRSearchAction.ShowPoiDetail -> {
                val mapWidget =
                    mapWidgetRef.get()

                mapWidget?.run {
                    val mapWidgetBinding = mapWidgetBinding

                    // Without the binding the level selector view cannot be reached, so the branch
                    // stops before any state changes. Because run is inline, this return leaves
                    // onSearchEventForPoiWithOrigin itself.
                    if (mapWidgetBinding == null) {
                        Plog.e(
                            errorCategory = ErrorCategory.InternalError,
                            errorCause = ErrorCause.MapViewBindingNull
                        )
                        return
                    }

                    this.searchFragment?.isTakeMeThereTapped = false

                    executor.runOnUiThread {
                        hideSearchFragment(
                            this
                        )
                    }

                    this.mapFragment?.trackingModeWorker?.broadcastPoiHighlighted()

                    // Compares nullable levels. A POI on level 2 with no calculated location gives
                    // false; if both levels are null it gives true, and the level step below then
                    // does nothing because the POI has no level.
                    val isPoiLevelSameAsCurrentLevel: Boolean = poiDetailsModel.poi.location.level ==
                            this.mapFragment?.locationWorker?.currentCalculatedLocation?.level

                    // The lambda receives a PTRListener from advertise; selectLevelForPoi ignores
                    // any listener that is not a LevelSelectorEventListener.
                    advertise { listener ->
                        selectLevelForPoi(
                            poiDetailsModel, mapWidgetBinding,
                            isPoiLevelSameAsCurrentLevel, listener
                        )
                    }

                    // Passes the caller's origin through, whereas the row callback always passes
                    // Search.
                    showPoiDetailsView(
                        poiDetailsModel,
                        isFromNavigation = false,
                        origin = origin
                    )

                    executor.runOnUiThread {
                        focusMapOnPoiFromRow(this, poiDetailsModel)
                    }
                }
            }
        }
    }

    /**
     * The layout state is not read; any layout change only flags that the user interacted, and the
     * category callback below does the same.
     */
    override fun onSearchEventLayoutStateChange(layoutState: PTRSearchLayoutState) {
        mapWidgetRef.get()?.userInteractionOccurred = true
    }

    override fun onSearchEventPoiCategorySelected(selectedCategory: PoiCategory) {
        mapWidgetRef.get()?.userInteractionOccurred = true
    }

    private fun hideSearchFragment(mapWidgetFragment: PTRMapWidgetFragment) {
        mapWidgetFragment.searchFragment?.hide()
    }

    /**
     * Does nothing when the POI has no level or the listener is not a level-selector listener.
     * Otherwise it reports the POI's level and the same-level flag against the binding's
     * levelSelectorView.
     */
    private fun selectLevelForPoi(
        poiDetailsModel: PoiDetailsModel, mapWidgetBinding: FragmentMapWidgetBinding,
        isPoiLevelSameAsCurrentLevel: Boolean,
        listener: PTRListener
    ) {
        poiDetailsModel.poi.location.level?.run level@{
            (listener as? LevelSelectorEventListener)?.run {
                onLevelSelected(
                    mapWidgetBinding.levelSelectorView,
                    LevelViewModel(
                        this@level,
                        isPoiLevelSameAsCurrentLevel,
                        true
                    )
                )
            }
        }
    }

    private fun focusMapOnPoiFromRow(
        mapWidgetFragment: PTRMapWidgetFragment,
        poiDetailsModel: PoiDetailsModel
    ) {
        mapWidgetFragment.focusMapOnPoi(poiDetailsModel, true, null)
    }

    private fun focusMapOnPoi(
        mapWidgetFragment: PTRMapWidgetFragment,
        poiDetailsModel: PoiDetailsModel
    ) {
        mapWidgetFragment.focusMapOnPoi(poiDetailsModel, true, null)
    }

    /**
     * Follows the ShowPoiDetail path, but looks up the details itself through mapDataWorker and
     * does nothing if that yields null. Unlike that path, it neither hides the search fragment nor
     * touches isTakeMeThereTapped.
     */
    @Deprecated("This callback is not used anymore. Refer to [onSearchEventForPoi]")
    override fun onSearchRowEvent(poiViewModel: SearchItemViewModel.PoiViewModel) {
        val mapWidget = mapWidgetRef.get()

        mapWidget?.run {
            val mapWidgetBinding = mapWidgetBinding

            if (mapWidgetBinding == null) {
                Plog.e(
                    errorCategory = ErrorCategory.InternalError,
                    errorCause = ErrorCause.MapViewBindingNull
                )
                return
            }

            val poiDetailsModel =
                mapFragment?.mapDataWorker?.getPoiDetails(
                    poiViewModel.poi
                )

            poiDetailsModel?.let {
                mapFragment?.trackingModeWorker?.broadcastPoiHighlighted()

                val isPoiLevelSameAsCurrentLevel: Boolean =
                    it.poi.location.level == mapFragment?.locationWorker?.currentCalculatedLocation?.level

                mapWidgetRef.get()?.run {
                    advertise { listener ->
                        selectLevelForPoiFromRow(
                            it, mapWidgetBinding,
                            isPoiLevelSameAsCurrentLevel, listener
                        )
                    }
                }

                showPoiDetailsView(it, isFromNavigation = false, origin = PTRPoiEventOrigin.Search)

                executor.runOnUiThread {
                    focusMapOnPoiDeferred(this, it)
                }
            }
        }
    }

    /**
     * Same logic as selectLevelForPoi, used by the row callback.
     */
    private fun selectLevelForPoiFromRow(
        poiDetailsModel: PoiDetailsModel, mapWidgetBinding: FragmentMapWidgetBinding,
        isPoiLevelSameAsCurrentLevel: Boolean,
        listener: PTRListener
    ) {
        poiDetailsModel.poi.location.level?.run level@{
            (listener as? LevelSelectorEventListener)?.run {
                onLevelSelected(
                    mapWidgetBinding.levelSelectorView,
                    LevelViewModel(
                        this@level,
                        isPoiLevelSameAsCurrentLevel,
                        true
                    )
                )
            }
        }
    }

    private fun focusMapOnPoiDeferred(
        mapWidgetFragment: PTRMapWidgetFragment,
        poiDetailsModel: PoiDetailsModel
    ) {
        mapWidgetFragment.focusMapOnPoi(poiDetailsModel, true, null)
    }

    /**
     * Forwards the text to the search fragment's own search; nothing happens if the fragment or
     * its search fragment is gone.
     */
    override fun onSearchInput(searchInput: String) {
        val searchFragment = mapWidgetRef.get()?.searchFragment
        searchFragment?.searchForText(searchInput)
    }

    /**
     * Site readiness triggers no action in this handler.
     */
    override fun onSearchEventSearchReady(site: Site) {}

    /**
     * Tilted counterpart of the FocusOnPoi branch, with the same clear-then-highlight order. The
     * camera call takes the POI itself rather than its details model.
     */
    private fun highlightAndFocusPoi(model: PoiDetailsModel) {
        val mapWidget = mapWidgetRef.get()

        mapWidget?.run {
            this.mapFragment?.unhighlightAllPois()
            this.mapFragment?.highlightPoi(model.poi)
            executor.runOnUiThread {
                focusMapOnPoiWithTilt(this, model)
            }
        }
    }

    private fun focusMapOnPoiWithTilt(
        mapWidgetFragment: PTRMapWidgetFragment,
        poiDetailsModel: PoiDetailsModel
    ) {
        mapWidgetFragment.focusMapOnPoiWithTiltedMap(poiDetailsModel.poi, null)
    }
}
