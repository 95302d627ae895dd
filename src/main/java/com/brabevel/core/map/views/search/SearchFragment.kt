/*
 * Runs a search bottom sheet over a map widget: text queries become a debounced background POI
 * search scoped to the current site or a chosen building, and the results reach an expandable list
 * through LiveData. A quick-access category grid can also open a carousel of one category's POIs.
 * Navigation is held in ptrSearchLayoutStack, whose last entry is layoutState; most actions push
 * or remove entries and then call onSearchEventLayoutStateChange to lay out the views for the top
 * state. Configuration and data listeners are registered in onViewCreated and removed in
 * onDestroyView. Much view work is posted to a view's queue or handed to pendingTasks, so posted
 * blocks read searchBinding again and do nothing once it is null.
 */
package com.brabevel.core.map.views.search

import android.content.res.ColorStateList
import android.graphics.Rect
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.ExpandableListView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.brabevel.BuildingFilterItemBinding
import com.brabevel.SelectionState
import com.brabevel.SearchViewBinding
import com.brabevel.core.R
import com.brabevel.core.analytics.model.PTRPoiEventOrigin
import com.brabevel.core.management.ConfigurationManager
import com.brabevel.core.management.DataManager
import com.brabevel.core.management.PTRListener
import com.brabevel.core.management.Pointr
import com.brabevel.core.management.models.Building
import com.brabevel.core.management.models.DataType
import com.brabevel.core.management.models.ErrorMessage
import com.brabevel.core.management.models.Level
import com.brabevel.core.management.models.Site
import com.brabevel.core.map.helpers.PendingTasksHandler
import com.brabevel.core.map.helpers.extensions.addTextWatcher
import com.brabevel.core.map.helpers.extensions.ptrString
import com.brabevel.core.map.helpers.extensions.setViewVisible
import com.brabevel.core.map.helpers.extensions.showKeyboard
import com.brabevel.core.map.models.BottomSheet
import com.brabevel.core.map.models.PTRSearchAction
import com.brabevel.core.map.models.PTRSearchLayoutState
import com.brabevel.core.map.models.PTRTheme
import com.brabevel.core.map.models.PoiDetailsModel
import com.brabevel.core.map.models.error.ErrorCategory
import com.brabevel.core.map.models.error.ErrorCause
import com.brabevel.core.map.models.events_listeners.SearchEventsListener
import com.brabevel.core.map.viewmodels.search.BuildingFilterViewModel
import com.brabevel.core.map.viewmodels.search.SearchItemViewModel
import com.brabevel.core.map.views.PTRMapWidgetFragment
import com.brabevel.core.map.views.helper_views.PTRFragment
import com.brabevel.core.map.views.poi.PoiDetailsCarouselView
import com.brabevel.core.map.views.search.adapters.CategoriesListAdapter
import com.brabevel.core.map.views.search.adapters.ExpandableSearchListAdapter
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.poi.models.Poi
import com.brabevel.core.poi.models.PoiCategory
import com.brabevel.core.poi.models.PoiContainer
import com.brabevel.core.util.BottomSheetView
import com.brabevel.core.util.PTRAdvertiserImpl
import com.brabevel.core.util.PointrExecutor
import com.brabevel.core.util.Utils
import com.brabevel.core.util.internal.advertise
import com.brabevel.core.util.internal.orElse
import java.lang.ref.WeakReference
import java.util.UUID
import java.util.concurrent.FutureTask
import java.util.concurrent.atomic.AtomicInteger

class SearchFragment : PTRFragment(), BottomSheetView {
    companion object {
        /**
         * Supplies the null fallback given to orElse in onBuildingFilterSelected, so choosing
         * "All" or an unknown id leaves searchBuilding null, which means the whole site.
         */
        @JvmStatic
        private fun noBuilding(): Building? = null

        /**
         * Builds the subtitle for grouped search results from the POI's level, building and site
         * titles, e.g. "Floor 1, North Wing, Campus"; returns null with a warning when the level
         * or its building is missing.
         */
        private fun locationText(poi: Poi): String? {
            if (poi.location.level != null && poi.location.level?.building != null) {
                val levelTitle = poi.location.level?.title
                val buildingTitle = poi.location.level?.building?.displayableTitle
                val siteTitle = poi.location.level?.building?.site?.title
                return "$levelTitle, $buildingTitle, $siteTitle"
            }
            Plog.w("Poi location info is invalid. Can't assign location text")
            return null
        }
    }

    /**
     * show, hide, onAnimationEnd and onBottomSheetStateChanged hand their work to this handler;
     * onViewCreated calls runPendingOperations after initBottomSheet, and onDestroyView calls
     * cancelOperations.
     */
    private val pendingTasks = PendingTasksHandler()

    /**
     * Set in onCreateView and nulled in onDestroyView; callers use safe calls, so work that
     * arrives after destruction does nothing.
     */
    internal var searchBinding: SearchViewBinding? = null
        private set
    var ptrMapWidget: WeakReference<PTRMapWidgetFragment>? = null
    private var searchFocused: Boolean = false
    /**
     * Navigation stack whose last entry is layoutState. It starts as [Base], and every place that
     * clears it adds Base back, because last() throws on an empty list.
     */
    internal var ptrSearchLayoutStack: ArrayList<PTRSearchLayoutState> = arrayListOf(PTRSearchLayoutState.Base)
    /**
     * Site that text searches and category taps run against; replacing it through setSite clears
     * searchBuilding.
     */
    internal var searchSite: Site? = null
    /**
     * Building that narrows text search; null searches the whole searchSite.
     */
    internal var searchBuilding: Building? = null
    /**
     * Building passed to category POI lookups; setting a non-null value also routes its site
     * through setSite, which may re-run the search and rebuild the building filters. The !! throws
     * if the building has no site.
     */
    internal var categoryBuilding: Building? = null
        set(value) {
            field = value
            if (value != null) {
                setSite(value.site!!)
            }
        }
    internal var isTakeMeThereTapped: Boolean = false
    override lateinit var bottomSheet: BottomSheet
    internal lateinit var searchAdapter: ExpandableSearchListAdapter
    /**
     * Listeners are reached only through this reference; when it is null or cleared, layout,
     * category, input and POI events are dropped. onViewCreated also hands it to the carousel.
     */
    internal var advertiser: WeakReference<PTRAdvertiserImpl<PTRListener>>? = null
    /**
     * Once true, onAnimationUpdate stops posting the carousel peek update; only
     * onCategoryPeekReadyInternal sets it.
     */
    private var peekHeightApplied: Boolean = false
    /**
     * Until applyWidgetLayout has run, refreshBottomSheetPeek schedules that layout instead of
     * measuring the grid.
     */
    private var widgetConfigured: Boolean = false
    /**
     * Set by hide and cleared by show or expand. While it is true, collapse keeps Categories on
     * the stack, and expand calls show to bring the view back.
     */
    private var hiddenPending: Boolean = false
    /**
     * Previous slide offset; onBottomSheetSlide compares against it to tell when the sheet is
     * being dragged down.
     */
    private var lastSlideOffset: Float = 0f
    /**
     * Runs the delayed text searches and the category POI loads off the main thread; searchForText
     * cancels its jobs before queuing a new search.
     */
    private val executor: PointrExecutor = PointrExecutor("SearchFragment")

    /** The running SDK instance, read afresh each time. */
    private val pointr: Pointr?
        get() = Pointr.getPointr()

    /**
     * A configuration change can switch quick access on or off, so the category grid and the sheet
     * layout are rebuilt.
     */
    private val configListener = object : ConfigurationManager.Listener {
        override fun onConfigurationUpdate() {
            scheduleWidgetLayout()
        }
    }
    /**
     * Re-runs the current query with force once POI data for searchSite has processed
     * successfully; updates for other sites, other data types or failed runs are ignored.
     */
    private val dataListener = object : DataManager.Listener {
        override fun onDataManagerEndProcessingDataForSite(
            site: Site,
            dataType: DataType,
            isOnlineData: Boolean,
            isSuccessful: Boolean,
            errors: List<ErrorMessage>?,
        ) {
            if (site != searchSite || dataType != DataType.Poi || !isSuccessful) {
                return
            }
            searchForText(searchText, true)
        }
    }

    /**
     * When the peek animation reaches its target in CategoryPois, the peek is re-applied from the
     * carousel's measured height. It is posted so the carousel has laid out first, and it happens
     * only once per fragment because of peekHeightApplied.
     */
    override fun onAnimationUpdate(progress: Int, finalValue: Int) {
        super.onAnimationUpdate(progress, finalValue)
        if (layoutState == PTRSearchLayoutState.CategoryPois && progress == finalValue && !peekHeightApplied) {
            searchBinding?.poiDetailsCarouselView?.post {
                onCategoryPeekReadyInternal()
            }
        }
    }

    /**
     * Leaves the peek height unchanged when the binding or the carousel is gone.
     */
    private fun setPeekHeightFromCarousel() {
        bottomSheet.behavior.peekHeight = searchBinding?.poiDetailsCarouselView?.measuredHeight ?: return
    }

    /**
     * setText is skipped when the field is already empty, so the text watcher and its
     * onSearchInput event do not fire for nothing.
     */
    fun clear() {
        val text = searchBinding?.searchViewEt?.text
        if (!text.isNullOrEmpty()) {
            searchBinding?.searchViewEt?.setText("")
        }
    }

    /**
     * Drops every stacked state and applies the Base layout, which collapses the sheet and, with
     * quick access, restores the category grid.
     */
    internal fun clearSearchLayoutStack() {
        isTakeMeThereTapped = false
        ptrSearchLayoutStack.clear()
        ptrSearchLayoutStack.add(PTRSearchLayoutState.Base)
        onSearchEventLayoutStateChange(layoutState)
    }


    /**
     * super.collapse needs the lateinit bottomSheet, so it is skipped before the sheet exists,
     * while the keyboard, focus and back arrow are still reset.
     */
    override fun collapse(onComplete: () -> Unit) {
        if (::bottomSheet.isInitialized)
            super.collapse(onComplete)

        hideKeyboard()
        searchBinding?.searchViewEt?.clearFocus()
        searchBinding?.collapseSearchViewImg?.setViewVisible(false)

        // With quick access on, collapsing out of Search returns the sheet to the category grid
        // instead of leaving the results list up.
        if (ptrMapWidget?.get()?.widgetConfig?.isQuickAccessEnabled == true && layoutState == PTRSearchLayoutState.Search) {
            resetSearchUi()
        }

        // Removing Categories lets layoutState fall back to the state below it. During hide the
        // entry is kept, so the grid state is still on top when the view is shown again.
        if (!hiddenPending) {
            ptrSearchLayoutStack.remove(PTRSearchLayoutState.Categories)
        }
    }

    /**
     * Switches to the results list before the sheet's own expand, so the list and building filters
     * are visible while it opens.
     */
    override fun expand() {
        showBaseViews()
        super.expand()
        // on expanding search results are shown again
        searchForText(searchText, false)
        // An expand that follows hide makes the fragment visible again and restores its peek.
        if (hiddenPending) {
            hiddenPending = false
            show()
        }

        // The back arrow appears only while the results list is shown and the category grid is
        // hidden.
        searchBinding?.collapseSearchViewImg?.setViewVisible(
            searchBinding?.searchListParent?.visibility == View.VISIBLE &&
                searchBinding?.categoriesGrid?.visibility != View.VISIBLE
        )
    }

    val layoutState: PTRSearchLayoutState
        get() {
            return ptrSearchLayoutStack.last()
        }

    /**
     * The work goes through pendingTasks and is posted on the root, then re-reads the binding.
     * CategoryPois peeks at the carousel's height; every other state measures the search bar plus
     * the first grid row through refreshBottomSheetPeek.
     */
    fun show() {
        pendingTasks.handle {
            searchBinding?.root?.post {
                val binding = searchBinding ?: return@post
                hiddenPending = false
                view?.visibility = View.VISIBLE
                if (layoutState == PTRSearchLayoutState.CategoryPois) {
                    animatePeekHeight(binding.poiDetailsCarouselView.measuredHeight)
                    return@post
                }
                refreshBottomSheetPeek()
            }
        }
    }

    /**
     * Lays out the views for one navigation state; callers normally change the stack first and
     * pass layoutState. Search fills the parent and opens the keyboard, Base resets the stack and
     * collapses, Categories shows the grid expanded, and CategoryPois shows only the carousel.
     * isTakeMeThereTapped is reset after every branch.
     */
    private fun onSearchEventLayoutStateChange(state: PTRSearchLayoutState) {
        view?.visibility = View.VISIBLE
        when (state) {
            PTRSearchLayoutState.Search -> {
                val widget = ptrMapWidget?.get()?.mapWidgetBinding
                if (widget?.levelSelectorView?.isLevelSelectorViewExpanded == true) {
                    widget.levelSelectorView.collapseSelections()
                }
                // Full-height parameters let the expanded search sheet cover the whole parent
                // instead of wrapping its content.
                val layoutParams = CoordinatorLayout.LayoutParams(
                    CoordinatorLayout.LayoutParams.MATCH_PARENT,
                    CoordinatorLayout.LayoutParams.MATCH_PARENT
                )
                view?.layoutParams = layoutParams
                this.view?.let {
                    applyBottomSheetBehavior(it, false, 0, null)
                }
                showBaseViews()
                // show restores visibility and peek, then expand shows the list and repeats
                // showBaseViews.
                show()
                expand()
                searchBinding?.searchViewEt?.let {
                    showKeyboard(it)
                }
                // While searching, nested scrolling goes to the results list and not the hidden
                // category grid.
                searchBinding?.categoriesGrid?.setNestedScrollingEnabled(false)
                searchBinding?.searchRecyclerView?.setNestedScrollingEnabled(true)
            }

            PTRSearchLayoutState.Base -> {
                // Clearing and then re-adding Base leaves exactly one entry, whatever was stacked
                // before.
                ptrSearchLayoutStack.clear()
                val layoutParams = CoordinatorLayout.LayoutParams(
                    CoordinatorLayout.LayoutParams.MATCH_PARENT,
                    CoordinatorLayout.LayoutParams.WRAP_CONTENT
                )
                view?.layoutParams = layoutParams
                this.view?.let {
                    applyBottomSheetBehavior(it, false, 0, null)
                }
                searchBinding?.searchFragmentHandle?.visibility = View.VISIBLE
                ptrSearchLayoutStack.add(PTRSearchLayoutState.Base)
                if (ptrMapWidget?.get()?.widgetConfig?.isQuickAccessEnabled == true) {
                    resetSearchUi()
                }
                show()
                collapse()
            }

            PTRSearchLayoutState.Categories -> {
                // Dropping Search means that leaving the grid later does not land back in the
                // search state.
                ptrSearchLayoutStack.remove(PTRSearchLayoutState.Search)
                resetSearchUi()
                hideKeyboard()
                val widget = ptrMapWidget?.get()?.mapWidgetBinding
                if (widget?.levelSelectorView?.isLevelSelectorViewExpanded == true) {
                    widget.levelSelectorView.collapseSelections()
                }
                searchBinding?.searchViewEt?.clearFocus()
                searchBinding?.searchFragmentHandle?.visibility = View.VISIBLE
                searchBinding?.categoriesGrid?.setNestedScrollingEnabled(true)
                searchBinding?.poiDetailsCarouselView?.binding?.carouselRecyclerView?.setNestedScrollingEnabled(false)
                searchBinding?.searchRecyclerView?.setNestedScrollingEnabled(false)

                refreshBottomSheetPeek()
                // the bottom sheet's own expand, not this fragment's override
                super.expand()
            }

            PTRSearchLayoutState.CategoryPois -> {
                val widget = ptrMapWidget?.get()?.mapWidgetBinding
                if (widget?.levelSelectorView?.isLevelSelectorViewExpanded == true) {
                    widget.levelSelectorView.collapseSelections()
                }
                val layoutParams = CoordinatorLayout.LayoutParams(
                    CoordinatorLayout.LayoutParams.MATCH_PARENT,
                    CoordinatorLayout.LayoutParams.WRAP_CONTENT
                )
                view?.layoutParams = layoutParams
                this.view?.let {
                    // Wraps the content and hands the bottom-sheet setup 250 dp and the carousel
                    // view, instead of 0 and null as in the other states.
                    applyBottomSheetBehavior(
                        it,
                        false,
                        Utils.dpToPx(250),
                        searchBinding?.poiDetailsCarouselView
                    )
                }
                searchBinding?.categoriesGrid?.visibility = View.GONE
                searchBinding?.searchListParent?.visibility = View.GONE
                searchBinding?.searchViewBarLayout?.visibility = View.GONE
                searchBinding?.searchFiltersHorizontalScrollView?.visibility = View.GONE

                searchBinding?.searchFragmentHandle?.visibility = View.GONE
                searchBinding?.poiDetailsCarouselView?.visibility = View.VISIBLE

                // Removing Search keeps the stack as e.g. [Base, Categories, CategoryPois], so
                // resetCarousel's pop on close returns to Categories.
                ptrSearchLayoutStack.remove(PTRSearchLayoutState.Search)
                searchBinding?.poiDetailsCarouselView?.checkAndAdvertiseLastSelectedItem()

                // The carousel sheet stays expanded and cannot be swiped away; closing goes
                // through the carousel's own close callback.
                bottomSheet.behavior.state = BottomSheetBehavior.STATE_EXPANDED
                bottomSheet.behavior.isHideable = false
                // The 200ms delay gives the carousel, which was just made visible, time to lay out
                // before its measured height is read. The read does nothing if the binding is
                // gone by then.
                searchBinding?.poiDetailsCarouselView?.postDelayed( {
                    setPeekHeightFromCarousel()
                }, 200)

            }
        }

        isTakeMeThereTapped = false

    }

    /**
     * Levels without a building are ignored; otherwise the category building follows the level,
     * and its setter may switch the search site.
     */
    fun handleLevelChange(level: Level) {
        val b: Building = level.building ?: return

        this.categoryBuilding = b

    }

    /**
     * hiddenPending is set before collapse, so collapse keeps the Categories entry. The peek
     * animates to 0 only when the sheet exists, and the map's bottom margin is zeroed unless the
     * caller opts out.
     */
    fun hide(updateBottomMargins: Boolean = true) {
        pendingTasks.handle {
            searchBinding?.searchViewBarLayout?.post {
                view?.visibility = View.GONE
                hiddenPending = true
                if (::bottomSheet.isInitialized) {
                    animatePeekHeight(0)
                }
                if (updateBottomMargins) {
                    ptrMapWidget?.get()?.setComponentContainerBottomMargin(0)
                }
                collapse()
            }
        }
    }

    /**
     * While visible, the map widget's component container gets a bottom margin equal to the final
     * peek in Base, Search and Categories (e.g. 180 px peek gives a 180 px margin), and 0 in any
     * other state such as CategoryPois.
     */
    override fun onAnimationEnd(peekHeight: Int) {
        pendingTasks.handle {
            searchBinding?.searchViewBarLayout?.post {
                if (view?.visibility == View.VISIBLE) {
                    if (layoutState != PTRSearchLayoutState.Base &&
                        layoutState != PTRSearchLayoutState.Search &&
                        layoutState != PTRSearchLayoutState.Categories
                    ) {
                        ptrMapWidget?.get()?.setComponentContainerBottomMargin(0)
                    } else {
                        ptrMapWidget?.get()?.setComponentContainerBottomMargin(peekHeight)
                    }
                    ptrMapWidget?.get()?.mapWidgetBinding?.markMyCarSheet?.updateView()
                }
            }
        }
    }

    /**
     * A fully collapsed sheet (offset 0) while searching returns to Base. While the grid is shown
     * and the sheet moves down, the threshold is the search bar height plus 1.5 times the first
     * grid cell plus 4 dp. If that plus 20 dp exceeds the container's visible height, the stack is
     * reset to Base without re-laying out. Example at density 2: bar 100 px and cell 80 px give
     * 100 + 120 + 8 = 228, plus 40 = 268, so a 250 px visible rect resets.
     */
    override fun onBottomSheetSlide(bottomSheetView: View, slideOffset: Float) {
        if (slideOffset == 0f && layoutState == PTRSearchLayoutState.Search) {
            if (this.view?.visibility == View.VISIBLE) {
                onSearchEventLayoutStateChange(PTRSearchLayoutState.Base)
            }
        }
        if (searchBinding?.categoriesGrid?.visibility == View.VISIBLE && lastSlideOffset > slideOffset) {
            val displayMetrics = searchBinding?.root?.resources?.displayMetrics
            var density: Float = 1f

            if (displayMetrics != null) {
                density = displayMetrics.density
            }

            val firstViewHeight: Int =
                searchBinding?.categoriesGrid?.findViewHolderForAdapterPosition(0)?.itemView?.let {
                    (it.height * 1.5).toInt()
                } ?: 0
            val headerHeight = searchBinding?.searchViewBarLayout?.let { it.measuredHeight + firstViewHeight } ?: 0
            val decisionHeight = headerHeight + (4 * density).toInt()

            val viewVisibleRect: Rect = Rect()
            searchBinding?.searchLayoutContainer?.getGlobalVisibleRect(viewVisibleRect)

            if ((decisionHeight + (20 * density)) > (viewVisibleRect.bottom - viewVisibleRect.top)) {
                // The reset is skipped while results are listed or in Search, so a drag during a
                // search does not lose the search state.
                val resultsHidden = searchBinding?.searchListParent?.let { it.visibility != View.VISIBLE } == true
                if (resultsHidden && layoutState != PTRSearchLayoutState.Search) {
                    ptrSearchLayoutStack.clear()
                    ptrSearchLayoutStack.add(PTRSearchLayoutState.Base)
                }
            }
        }
        lastSlideOffset = slideOffset
    }

    /**
     * The state change is handed to pendingTasks and not handled inline.
     */
    override fun onBottomSheetStateChanged(expanded: Boolean) {
        pendingTasks.handle {
            handleSheetStateChange(expanded)
        }
    }

    /**
     * CategoryPois is ignored because that layout pins the sheet expanded itself. Expanding over
     * the visible grid, with the carousel hidden, records a quick-access analytics event and
     * pushes Categories once. Any other expand re-runs the current text through searchForText, and
     * a collapse goes through collapse().
     */
    private fun handleSheetStateChange(expanded: Boolean) {
        if (layoutState == PTRSearchLayoutState.CategoryPois) {
            return
        }
        var showBackButton = false
        if (expanded) {
            if (searchBinding?.categoriesGrid?.visibility == View.VISIBLE) {
                val carousel = searchBinding?.poiDetailsCarouselView
                if (carousel != null && carousel.visibility != View.VISIBLE) {
                    pointr?.analyticsManager?.addQuickAccessEvent(SelectionState.Expanded, "", 0)
                    if (!ptrSearchLayoutStack.contains(PTRSearchLayoutState.Categories)) {
                        ptrSearchLayoutStack.add(PTRSearchLayoutState.Categories)
                    }
                    advertiseLayoutState()
                    val widget = ptrMapWidget?.get()?.mapWidgetBinding
                    if (widget?.levelSelectorView?.isLevelSelectorViewExpanded == true) {
                        widget.levelSelectorView.collapseSelections()
                    }
                }
            }
            // Right after Categories is pushed, layoutState is Categories, so no text search runs
            // for a grid expand.
            if (layoutState != PTRSearchLayoutState.Categories) {
                searchForText(searchText)
            }
        } else {
            collapse()
        }
        if (searchBinding != null) {
            // On collapse the keyboard is kept only when the field was focused and the state is
            // still Search.
            if (!expanded && (!searchFocused || layoutState != PTRSearchLayoutState.Search)) {
                hideKeyboard()
                searchBinding?.searchViewEt?.clearFocus()
                searchBinding?.collapseSearchViewImg?.setViewVisible(false)
            }
            // Starts from false, so the back arrow is hidden on collapse and shown on expand only
            // when the list is visible without the grid.
            if (expanded) {
                showBackButton = searchBinding?.searchListParent?.visibility == View.VISIBLE &&
                    searchBinding?.categoriesGrid?.visibility != View.VISIBLE
            }
            searchBinding?.collapseSearchViewImg?.setViewVisible(showBackButton)
        }
    }

    @Deprecated(
        "use onCategoryClicked(site: Site, category: PoiCategory) instead",
        ReplaceWith("onCategoryClicked(site, category)")
    )
    /**
     * Does nothing until a search site has been set.
     */
    fun onCategoryClicked(category: PoiCategory) {
        val site = searchSite ?: return
        onCategoryClicked(site, category)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        searchBinding = SearchViewBinding.inflate(inflater, container)

        // The binding was assigned on the line above, so !! cannot fail here.
        return searchBinding!!.root
    }

    /**
     * Listeners and observers are detached first so no data or config callback reaches a dead
     * view. The category task, queued executor jobs and pending operations are then cancelled, and
     * the binding is nulled before super so late posted blocks find nothing to touch.
     */
    override fun onDestroyView() {
        Plog.v("--> SearchFragment destroy view")

        Pointr.getPointr()?.configurationManager?.removeListener(configListener)

        Pointr.getPointr()?.dataManager?.removeListener(dataListener)

        searchResults.removeObservers(this.viewLifecycleOwner)
        infoMessage.removeObservers(this.viewLifecycleOwner)

        ptrMapWidget?.clear()
        ptrMapWidget = null

        searchTask?.cancel(true)

        executor.cancelJobs()
        pendingTasks.cancelOperations()
        searchBinding = null

        super.onDestroyView()
    }

    /**
     * Without a model or a live advertiser, nothing happens. Each SearchEventsListener receives
     * the origin-aware callback and then the plain one for the same POI.
     */
    internal fun onPoiClickedFromSearchResults(poiViewModel: PoiDetailsModel?) {
        if (poiViewModel == null) return
        val advertiser = advertiser?.get() ?: return
        advertiser.advertise { listener: PTRListener ->
            (listener as? SearchEventsListener)?.onSearchEventForPoiWithOrigin(
                PTRSearchAction.ShowPoiDetail,
                poiViewModel,
                PTRPoiEventOrigin.Search,
            )
            (listener as? SearchEventsListener)?.onSearchEventForPoi(PTRSearchAction.ShowPoiDetail, poiViewModel)
        }
    }

    /**
     * Listeners are registered before the binding check, and onDestroyView removes them either
     * way. After theming, wiring the field, carousel, list and observers, initBottomSheet runs,
     * and only then are operations queued through pendingTasks run, so they find the sheet in
     * place.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        Pointr.getPointr()?.configurationManager?.addListener(configListener)

        Pointr.getPointr()?.dataManager?.addListener(dataListener)

        scheduleBuildingFilters()
        val binding = searchBinding ?: return

        val properTheme: PTRTheme = PTRMapWidgetFragment.theme

        binding.searchViewRoot.backgroundTintList =
            ColorStateList.valueOf(properTheme.backgroundColor.v1000)
        binding.searchFragmentHandle.backgroundTintList = ColorStateList.valueOf(properTheme.foregroundColor.v200)
        binding.searchViewEt.setHintTextColor(properTheme.foregroundColor.v500)
        binding.searchViewEt.setTextColor(properTheme.foregroundColor.v700)
        // The field gets its own rounded background: theme fill, a 1 dp stroke and 8 dp corners.
        val searchEditTextBg = GradientDrawable()
        searchEditTextBg.setColor(properTheme.backgroundColor.v1000)
        searchEditTextBg.setStroke(Utils.dpToPx(1), properTheme.backgroundColor.v900)
        searchEditTextBg.cornerRadius = Utils.dpToPx(8).toFloat()
        binding.searchViewEt.background = searchEditTextBg

        binding.searchFragmentHandle.backgroundTintList = ColorStateList.valueOf(properTheme.foregroundColor.v200)
        binding.searchViewLoader.backgroundTintList = ColorStateList.valueOf(properTheme.foregroundColor.v500)
        binding.collapseSearchViewImg.imageTintList = ColorStateList.valueOf(properTheme.foregroundColor.v500)
        binding.searchViewRightImg.imageTintList = ColorStateList.valueOf(properTheme.foregroundColor.v500)
        binding.searchViewMessageTv.setTextColor(properTheme.foregroundColor.v600)

        binding.searchViewEt.onFocusChangeListener =
            View.OnFocusChangeListener { _: View?, hasFocus: Boolean ->
                onSearchFocusChanged(hasFocus)
            }
        bindSearchTextWatcher()

        binding.searchViewRightImg.setOnClickListener {
            onSearchIconClicked(binding)
        }

        val carouselView = binding.poiDetailsCarouselView
        carouselView.listener = object : PoiDetailsCarouselView.CategoryPoisListener {
            // Closing the carousel cancels the category load and clears map highlights; the view
            // reset is posted and pops the CategoryPois state.
            override fun onCategoryPoisClosed() {
                searchTask?.cancel(true)
                ptrMapWidget?.get()?.mapFragment?.unhighlightAllPois()

                scheduleCarouselReset()
            }
        }
        carouselView.advertiser = advertiser

        val layoutManager = LinearLayoutManager(this.context)
        searchAdapter = ExpandableSearchListAdapter(
            SearchItemEventListener(
                binding,
                this
            )
        )
        binding.searchRecyclerView.setAdapter(searchAdapter)
        setProperVisibilityForOverlayCollapseView()
        binding.collapsePoiGroup.setOnClickListener {
            collapsePoiGroups(binding)
        }

        // runSearch posts from the executor thread; these observers, tied to the view lifecycle,
        // apply the values on the main thread.
        searchResults.observe(viewLifecycleOwner) { populateSearchResults(binding, it) }
        infoMessage.observe(viewLifecycleOwner) { updateResultCount(binding, it) }

        // The back arrow always leads to Base, whatever is stacked.
        binding.collapseSearchViewImg.setOnClickListener {
            onSearchEventLayoutStateChange(PTRSearchLayoutState.Base)
        }
        initBottomSheet(view, false, 0)
        pendingTasks.runPendingOperations()
    }

    /**
     * The listener casts the scrolled view to ExpandableListView and, after each scroll, shows the
     * collapse overlay if any adapter group is expanded. Other view types are ignored.
     */
    private fun setProperVisibilityForOverlayCollapseView() {
        searchBinding?.searchRecyclerView?.setOnScrollListener(object : AbsListView.OnScrollListener {
            override fun onScrollStateChanged(view: AbsListView?, scrollState: Int) {
            }

            override fun onScroll(
                view: AbsListView?,
                firstVisibleItem: Int,
                visibleItemCount: Int,
                totalItemCount: Int,
            ) {
                val listView = view as? ExpandableListView ?: return
                // The collapse overlay is only useful while a group is expanded
                val hasExpandedGroup = (0 until searchAdapter.items.size).any { listView.isGroupExpanded(it) }
                searchBinding?.collapsePoiGroup?.setViewVisible(hasExpandedGroup)
            }
        })
    }

    /**
     * Re-applies the layout of the current top state without changing the stack.
     */
    internal fun redirectToLastActiveState() {
        onSearchEventLayoutStateChange(layoutState)
    }

    /**
     * Trims the query and, unless forced, skips it when it equals the last text given to
     * runSearch, e.g. " Cafe " after "Cafe". Otherwise queued jobs are cancelled and runSearch is
     * scheduled 1000 ms later, so quick successive calls lead to one search.
     */
    fun searchForText(searchQuery: String, isForce: Boolean = false) {
        val text = searchQuery.trim()
        if (!isForce) {
            if (this.searchText == text) {
                return
            }
        }

        this.executor.cancelJobs()
        this.executor.runOnBackgroundDelayed(1000L) {
            runSearch(text)
        }
    }

    /**
     * Last trimmed query handed to runSearch, written on the executor thread when the search
     * starts; searchForText compares against it.
     */
    private var searchText: String = ""

    /**
     * A new site clears the building scope and the SearchReady flag and forces a search; the same
     * site only asks for an unforced search. Building filter chips are rebuilt in both cases.
     */
    internal fun setSite(currentSite: Site) {
        if (searchSite != currentSite) {
            // Reset the search building if the site is different
            searchBuilding = null
        }
        // Compared before searchSite is overwritten below.
        val hasNotSiteChanged: Boolean = (searchSite == currentSite)
        this.searchSite = currentSite

        if (!hasNotSiteChanged) {
            this.siteAdvertised = false

            searchForText(searchText, true)
        } else {
            Plog.v("No need to force search")
            searchForText(searchText, false)
        }
        scheduleBuildingFilters()
    }

    /**
     * Tells every SearchEventsListener the current top state; nothing is sent without a live
     * advertiser.
     */
    private fun advertiseLayoutState() {
        val advertiser = advertiser?.get() ?: return
        advertiser.advertise { listener: PTRListener ->
            (listener as? SearchEventsListener)?.onSearchEventLayoutStateChange(layoutState)
        }
    }

    /**
     * Result list and info message string resource, posted from runSearch; 0 in infoMessage means
     * no message.
     */
    private val searchResults = MutableLiveData<List<SearchItemViewModel>>()
    private val infoMessage = MutableLiveData<Int>()
    /**
     * Latest category load; cancelled when another category is tapped, when the carousel closes
     * and on destroy.
     */
    private var searchTask: FutureTask<*>? = null
    /**
     * Makes SearchReady be advertised once per site; setSite clears it when the site changes.
     */
    private var siteAdvertised: Boolean = false

    /**
     * Incremented at the start of every runSearch; a run whose number is no longer current stops
     * building its results.
     */
    private var searchGeneration = AtomicInteger(0)

    /**
     * Pushes CategoryPois and shows the carousel loading under the category title. The previous
     * load is cancelled and a new FutureTask is assigned to searchTask before it is submitted. The
     * CategoryPois layout is applied at once while the POIs load in the background.
     */
    fun onCategoryClicked(site: Site, category: PoiCategory) {
        advertiser?.get()?.advertise { listener: PTRListener ->
            (listener as? SearchEventsListener)?.onSearchEventPoiCategorySelected(category)
        }
        ptrSearchLayoutStack.add(PTRSearchLayoutState.CategoryPois)
        searchBinding?.poiDetailsCarouselView?.setLoading(category.title)
        searchTask?.cancel(true)
        val task = FutureTask<Unit> {
            loadCategoryPois(site, category)
        }
        searchTask = task
        executor.runOnBackground(task)
        onSearchEventLayoutStateChange(layoutState)
    }

    private fun loadCategoryPois(site: Site, category: PoiCategory) {
        // searchTask is read when the task starts, which is this run's own task, because
        // onCategoryClicked assigns it before submitting; it is passed with the models to the
        // carousel.
        val task = searchTask
        // POIs are limited to categoryBuilding; a null result gives an empty carousel and an
        // analytics count of 0.
        val pois: List<Poi>? = pointr?.poiManager?.getPois(site, categoryBuilding, category)
        pointr?.analyticsManager?.addQuickAccessEvent(
            SelectionState.Selected,
            category.title,
            pois?.size ?: 0
        )
        // Each model carries its index in the list, e.g. the third POI gets 2.
        val models: List<PoiDetailsModel> = pois?.mapIndexed { index, poi ->
            PoiDetailsModel(poi, 0, true, false, false, index)
        } ?: emptyList()
        searchBinding?.poiDetailsCarouselView?.ptrMapWidgetFragment = ptrMapWidget
        searchBinding?.poiDetailsCarouselView?.setModel(models.toMutableList(), task)
    }

    /**
     * Called from the background search, so the swap is posted to the root's queue; the loader and
     * the search icon are never visible together.
     */
    private fun applyLoadingStateDeferred(setOnLoading: Boolean) {
        val root = searchBinding?.root ?: return
        root.post {
            searchBinding?.searchViewLoader?.setViewVisible(setOnLoading)
            searchBinding?.searchViewRightImg?.setViewVisible(!setOnLoading)
        }
    }

    /**
     * Shows the results list in place of the grid; the building filter row is turned on only for
     * sites with more than one building and is not turned off here.
     */
    private fun showBaseViews() {
        advertiseLayoutState()

        searchBinding?.categoriesGrid?.visibility = View.GONE
        searchBinding?.searchListParent?.visibility = View.VISIBLE
        val buildingsCount = searchSite?.buildings?.size ?: 0
        if (buildingsCount > 1) {
            searchBinding?.searchFiltersHorizontalScrollView?.setViewVisible(true)
        }
    }

    private fun scheduleBuildingFilters() {
        val binding = searchBinding ?: return
        binding.root.post {
            populateBuildingFilters(binding)
        }
    }

    /**
     * Rebuilds the chips with "All" first (null id, selected), then one unselected chip per
     * building of searchSite. Every click handler shares buildingModels, so selecting one chip can
     * deselect the rest. Without a context no chip is inflated.
     */
    private fun populateBuildingFilters(binding: SearchViewBinding) {
        binding.searchFiltersLayout.removeAllViews()
        val buildings = searchSite?.buildings
        val buildingModels: MutableList<BuildingFilterViewModel> = (buildings?.map { building ->
            BuildingFilterViewModel(building.internalIdentifier, building.displayableTitle, true, false)
        } ?: emptyList()).toMutableList()
        val allTitle = context?.ptrString(R.string.all) ?: "All"
        buildingModels.add(0, BuildingFilterViewModel(null, allTitle, true, true))
        for (model in buildingModels) {
            val ctx = context ?: continue
            val itemBinding = BuildingFilterItemBinding.inflate(LayoutInflater.from(ctx))
            val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, Utils.dpToPx(54))
            params.marginEnd = Utils.dpToPx(8)
            binding.searchFiltersLayout.addView(itemBinding.root, params)
            itemBinding.root.tag = model
            itemBinding.root.setOnClickListener {
                onBuildingFilterClicked(buildingModels, model)
            }
        }
        val container = binding.searchFiltersLayout
        // The last chip gets no end margin so the row ends flush.
        val lastParams = container.getChildAt(container.childCount - 1).layoutParams as ViewGroup.MarginLayoutParams
        lastParams.marginEnd = 0
        updateBuildingFilters()
    }

    private fun onBuildingFilterClicked(
        buildingModels: List<BuildingFilterViewModel>,
        buildingFilterModel: BuildingFilterViewModel,
    ) {
        // Only the model equal to the tapped one stays selected; the chips are then recoloured
        // from their tags.
        for (model in buildingModels) {
            model.isSelected = model == buildingFilterModel
        }
        updateBuildingFilters()
        onBuildingFilterSelected(buildingFilterModel.id)
    }

    /**
     * Without a site manager, nothing happens. A new id changes the search scope: null means the
     * whole site, otherwise the building the site manager returns. The search is forced because
     * the text itself has not changed.
     */
    private fun onBuildingFilterSelected(buildingId: Int?) {
        val siteManager = Pointr.getPointr()?.siteManager ?: return
        if (searchBuilding?.internalIdentifier != buildingId) {
            searchBuilding = (if (buildingId != null) siteManager.getBuilding(buildingId) else null)
                .orElse { noBuilding() }
            searchForText(searchText, true)
        }
    }

    private fun scheduleCarouselReset() {
        val binding = searchBinding ?: return
        binding.root.post {
            resetCarousel()
        }
    }

    /**
     * Restores the grid views hidden by CategoryPois and pops the top state unless it is Base,
     * then lays out the new top. Both branches remove the last element; List.removeLast exists as
     * a platform method only from API 35, so older devices use removeAt.
     */
    private fun resetCarousel() {
        searchBinding?.poiDetailsCarouselView?.visibility = View.GONE
        searchBinding?.poiDetailsCarouselView?.binding?.carouselRecyclerView?.scrollToPosition(0)
        searchBinding?.poiDetailsCarouselView?.binding?.carouselRecyclerView?.requestLayout()
        searchBinding?.searchFragmentHandle?.visibility = View.VISIBLE
        searchBinding?.searchLayoutContainer?.visibility = View.VISIBLE
        searchBinding?.categoriesGrid?.visibility = View.VISIBLE
        searchBinding?.searchViewBarLayout?.visibility = View.VISIBLE
        if (layoutState != PTRSearchLayoutState.Base) {
            if (Build.VERSION.SDK_INT >= 35) {
                ptrSearchLayoutStack.removeLast()
            } else {
                ptrSearchLayoutStack.removeAt(ptrSearchLayoutStack.size - 1)
            }
        }
        onSearchEventLayoutStateChange(layoutState)
    }

    /**
     * Posted on the grid so the layout runs on the main thread after pending layout passes.
     */
    private fun scheduleWidgetLayout() {
        val binding = searchBinding ?: return
        binding.categoriesGrid.post {
            applyWidgetLayout()
        }
    }

    /**
     * With quick access on and categories available, the grid gets a four-column adapter whose
     * taps use the current searchSite and are ignored while it is null. With quick access off, the
     * sheet becomes list-only and full height. The flag is set in both paths, so the refresh below
     * measures instead of scheduling again.
     */
    private fun applyWidgetLayout() {
        val widgetConfig = ptrMapWidget?.get()?.widgetConfig
        if (widgetConfig != null && widgetConfig.isQuickAccessEnabled) {
            val categories = pointr?.poiManager?.categories
            if (categories != null) {
                val adapter = CategoriesListAdapter(categories) { poiCategory ->
                    val site = searchSite
                    if (site != null) {
                        onCategoryClicked(site, poiCategory)
                    }
                }
                searchBinding?.categoriesGrid?.adapter = adapter
                searchBinding?.categoriesGrid?.layoutManager =
                    GridLayoutManager(context, 4, GridLayoutManager.VERTICAL, false)
            }
        } else {
            searchBinding?.categoriesGrid?.visibility = View.GONE
            searchBinding?.searchListParent?.visibility = View.VISIBLE
            val buildingsCount = searchSite?.buildings?.size ?: 0
            if (buildingsCount > 1) {
                searchBinding?.searchFiltersHorizontalScrollView?.setViewVisible(true)
            }
            val layoutParams = CoordinatorLayout.LayoutParams(
                CoordinatorLayout.LayoutParams.MATCH_PARENT,
                CoordinatorLayout.LayoutParams.MATCH_PARENT
            )
            view?.let {
                it.layoutParams = layoutParams
                applyBottomSheetBehavior(it, false, 0, null)
            }
        }
        widgetConfigured = true
        refreshBottomSheetPeek()
    }

    private fun bindSearchTextWatcher() {
        searchBinding?.searchViewEt?.addTextWatcher {
            onSearchTextChanged(it)
        }
    }

    /**
     * The icon changes only for texts shorter than 2 characters: a blank field shows the search
     * icon, and anything else, e.g. "a", shows the clear icon, which longer texts then keep. Every
     * change is advertised through onSearchInput.
     */
    private fun onSearchTextChanged(text: String) {
        if (text.length < 2) {
            val binding = searchBinding
            if (binding != null) {
                if (binding.searchViewEt.text?.isBlank() == true) {
                    binding.searchViewRightImg.setImageResource(R.drawable.ic_search)
                    binding.searchViewRightImg.contentDescription = context?.ptrString(R.string.search_icon) ?: ""
                } else {
                    binding.searchViewRightImg.setImageResource(R.drawable.ic_clear_text)
                    binding.searchViewRightImg.contentDescription = context?.ptrString(R.string.search_clear_text) ?: ""
                }
            }
        }
        advertiser?.get()?.advertise { listener: PTRListener ->
            (listener as? SearchEventsListener)?.onSearchInput(text)
        }
    }

    /**
     * Losing focus is ignored. Removing Search before adding it keeps one Search entry on top,
     * e.g. [Base, Categories] becomes [Base, Categories, Search].
     */
    private fun onSearchFocusChanged(hasFocus: Boolean) {
        if (!hasFocus) {
            return
        }
        searchFocused = true
        ptrSearchLayoutStack.remove(PTRSearchLayoutState.Search)
        ptrSearchLayoutStack.add(PTRSearchLayoutState.Search)
        onSearchEventLayoutStateChange(layoutState)
    }

    /**
     * With text present, the icon clears the field. With an empty field and a sheet that is not
     * expanded, it only marks the search as focused.
     */
    private fun onSearchIconClicked(binding: SearchViewBinding) {
        val text = binding.searchViewEt.text
        if (text.length > 0) {
            binding.searchViewEt.setText("")
            return
        }
        if (!isExpanded()) {
            searchFocused = true
        }
    }

    /**
     * Collapses every group the adapter holds and hides the overlay, which the scroll listener
     * would show again once a group is expanded.
     */
    private fun collapsePoiGroups(binding: SearchViewBinding) {
        val groupCount = searchAdapter.items.size
        for (i in 0 until groupCount) {
            binding.searchRecyclerView.collapseGroup(i)
        }
        binding.collapsePoiGroup.setViewVisible(false)
    }

    /**
     * The first delivery after a site change advertises SearchReady with the map widget's site.
     * The adapter's items are then replaced, an empty or null list leaves it empty, and the list
     * scrolls back to the top.
     */
    private fun populateSearchResults(binding: SearchViewBinding, results: List<SearchItemViewModel>?) {
        if (!siteAdvertised) {
            siteAdvertised = true
            val site = ptrMapWidget?.get()?.site
            if (site != null) {
                ptrMapWidget?.get()?.advertise { listener: PTRListener ->
                    (listener as? SearchEventsListener)?.onSearchEventSearchReady(site)
                }
            }
        }
        searchAdapter.items.clear()
        searchBinding?.collapsePoiGroup?.setViewVisible(false)
        if (!results.isNullOrEmpty()) {
            searchAdapter.items.addAll(results)
        }
        searchAdapter.notifyDataSetChanged()
        binding.searchRecyclerView.smoothScrollToPositionFromTop(0, 0, 0)
    }

    /**
     * Null or 0 clears the message; runSearch posts 0 when it found results.
     */
    private fun updateResultCount(binding: SearchViewBinding, messageRes: Int?) {
        val message = if (messageRes != null && messageRes > 0) {
            context?.ptrString(messageRes) ?: ""
        } else {
            ""
        }
        binding.searchViewMessageTv.text = message
    }

    /**
     * Runs on the executor thread. searchText is set first, so an unforced repeat of the same text
     * is skipped even when this run ends early. Each early exit posts an empty list, the "no POI
     * found" message and a hidden loader.
     */
    private fun runSearch(searchQueryTrimmed: String) {
        searchText = searchQueryTrimmed
        applyLoadingStateDeferred(true)
        val generation = searchGeneration.incrementAndGet()
        val poiManager = Pointr.getPointr()?.poiManager
        if (poiManager == null) {
            Plog.w("Cannot access PoiManager - cannot search for text")
            searchResults.postValue(emptyList())
            applyLoadingStateDeferred(false)
            infoMessage.postValue(R.string.search_info_no_poi_found)
            return
        }
        val site = searchSite
        if (site == null) {
            Plog.w("Search site is null - cannot search for text")
            searchResults.postValue(emptyList())
            applyLoadingStateDeferred(false)
            infoMessage.postValue(R.string.search_info_no_poi_found)
            return
        }
        val building = searchBuilding
        // A selected building is searched first; an empty query lists all its POIs. If that gives
        // no container, the whole site is used.
        val buildingPois: PoiContainer? = building?.let {
            if (searchQueryTrimmed.isEmpty()) poiManager.getPois(it) else poiManager.searchPois(it, searchQueryTrimmed)
        }
        val pois: PoiContainer? = buildingPois
            ?: if (searchQueryTrimmed.isEmpty()) poiManager.getPois(site) else poiManager.searchPois(site, searchQueryTrimmed)
        val poiGroupList = pois?.poiGroupList
        if (poiGroupList == null) {
            Plog.w("PoiGroupList is null - cannot search for text")
            searchResults.postValue(emptyList())
            applyLoadingStateDeferred(false)
            infoMessage.postValue(R.string.search_info_no_poi_found)
            return
        }
        if (poiGroupList.isEmpty()) {
            Plog.w("PoiGroupList is empty - no search results")
            searchResults.postValue(emptyList())
            applyLoadingStateDeferred(false)
            infoMessage.postValue(R.string.search_info_no_poi_found)
            return
        }
        val results = ArrayList<SearchItemViewModel>()
        val sequence = poiGroupList.asSequence()
        val size = poiGroupList.size
        // Groups without POIs are skipped. A one-POI group becomes a plain item. Larger groups
        // become a group model with a random UUID, the first POI's location text and the first
        // POI's image.
        for (i in 0 until size) {
            // Stop early when a newer search has started
            if (searchGeneration.get() != generation) {
                break
            }
            val group = sequence.elementAt(i)
            if (group.poiList.isNotEmpty()) {
                val model: SearchItemViewModel = if (group.poiList.size == 1) {
                    Utils.mapPoiToItem(group.poiList.first())
                } else {
                    val poiList = group.poiList
                    SearchItemViewModel.PoiGroupViewModel(
                        UUID.randomUUID().toString(),
                        group,
                        poiList,
                        locationText(poiList.first()),
                        false,
                        poiList.first().imageUrl
                    )
                }
                results.add(model)
            }
        }
        searchResults.postValue(results)
        // "No POI found" also appears when every group was empty.
        infoMessage.postValue(if (results.isEmpty()) R.string.search_info_no_poi_found else 0)
        applyLoadingStateDeferred(false)
    }

    /**
     * Before the widget layout exists, that layout is scheduled instead, and it calls back here.
     * The peek is the search bar height plus 1.3 times the first grid cell plus 4 dp; at density
     * 3, a 150 px bar and a 200 px cell give 150 + 260 + 12 = 422. Without a laid-out first cell,
     * only the bar and 4 dp count.
     */
    private fun refreshBottomSheetPeek() {
        if (!widgetConfigured) {
            scheduleWidgetLayout()
            return
        }
        val binding = searchBinding ?: return
        binding.categoriesGrid.post {
            val firstItemHeight =
                binding.categoriesGrid.findViewHolderForAdapterPosition(0)?.itemView?.let {
                    (it.height * 1.3).toInt()
                } ?: 0
            animatePeekHeight(
                binding.searchViewBarLayout.measuredHeight + firstItemHeight +
                    (4 * binding.root.resources.displayMetrics.density).toInt()
            )
        }
    }

    /**
     * Returns to the category-grid look: keyboard and focus dropped, list, carousel and filters
     * hidden, grid and bar shown, and the sheet wrapping its content.
     */
    private fun resetSearchUi() {
        hideKeyboard()
        searchBinding?.searchViewEt?.clearFocus()
        searchBinding?.collapseSearchViewImg?.setViewVisible(false)
        searchBinding?.poiDetailsCarouselView?.visibility = View.GONE
        searchBinding?.searchListParent?.visibility = View.GONE
        searchBinding?.searchFiltersHorizontalScrollView?.setViewVisible(false)
        searchBinding?.categoriesGrid?.visibility = View.VISIBLE
        searchBinding?.searchViewBarLayout?.visibility = View.VISIBLE
        searchBinding?.categoriesGrid?.setNestedScrollingEnabled(true)

        val layoutParams = CoordinatorLayout.LayoutParams(
            CoordinatorLayout.LayoutParams.MATCH_PARENT,
            CoordinatorLayout.LayoutParams.WRAP_CONTENT
        )
        view?.layoutParams = layoutParams
        this.view?.let {
            applyBottomSheetBehavior(it, false, 0, null)
        }
    }

    /**
     * Recolours each tagged chip from its model: the selected chip uses the theme base colour with
     * background-colour text, and the others the reverse. Every chip must contain
     * textViewFacilityName because of the !!.
     */
    private fun updateBuildingFilters() {
        val binding = searchBinding
        if (binding == null) {
            Plog.e(ErrorCategory.InternalError, ErrorCause.MapViewBindingNull)
            return
        }

        val filterCount = binding.searchFiltersLayout.childCount
        for (i in 0 until filterCount) {
            val filterView: View? = binding.searchFiltersLayout.getChildAt(i)
            if (filterView == null) {
                continue
            }
            if (filterView.tag == null) {
                continue
            }
            val buildingFilterViewModel: BuildingFilterViewModel =
                filterView.tag as BuildingFilterViewModel
            val buildingName: TextView = filterView.findViewById<TextView>(R.id.textViewFacilityName)!!
            buildingName.text = buildingFilterViewModel.name
            filterView.setBackgroundResource(R.drawable.bg_blue_framed)

            val properTheme: PTRTheme = PTRMapWidgetFragment.theme

            if (buildingFilterViewModel.isSelected) {
                filterView.backgroundTintList = ColorStateList.valueOf(properTheme.themeColor.baseColor)
                buildingName.setTextColor(properTheme.backgroundColor.v1000)
            } else {
                filterView.backgroundTintList = ColorStateList.valueOf(properTheme.backgroundColor.v1000)
                buildingName.setTextColor(properTheme.foregroundColor.v700)
            }
        }
    }

    /**
     * The flag is set before the height is read, so a missing carousel does not lead to a retry.
     */
    private fun onCategoryPeekReadyInternal() {
        peekHeightApplied = true
        animatePeekHeight(searchBinding?.poiDetailsCarouselView?.measuredHeight ?: return)
    }

}
