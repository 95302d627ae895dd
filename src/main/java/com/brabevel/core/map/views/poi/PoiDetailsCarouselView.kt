/*
 * Shows one category's POIs as a horizontal, snapping card carousel and keeps one card, held in
 * selectedModel, as the current selection. Callers run setLoading first, which clears the list and
 * shows the loader, and then setModel with the results. Selection changes come from card taps,
 * from the scroll settling, or from a new result set. Each selection highlights the POI on the map
 * fragment and sends FocusOnPoiTilted through the advertiser to listeners that are
 * SearchEventsListener. The adapter refreshes items by model.position, so each model's position
 * must equal its index in pois.
 */
package com.brabevel.core.map.views.poi

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.brabevel.PoiCarouselBinding
import com.brabevel.core.R
import com.brabevel.core.analytics.model.PTRPoiEventOrigin
import com.brabevel.core.management.PTRListener
import com.brabevel.core.map.helpers.AlignStartPagerSnapHelper
import com.brabevel.core.map.helpers.extensions.ptrString
import com.brabevel.core.map.models.PTRSearchAction
import com.brabevel.core.map.models.PTRTheme
import com.brabevel.core.map.models.PoiDetailsModel
import com.brabevel.core.map.models.events_listeners.PoiDetailEventsListener
import com.brabevel.core.map.models.events_listeners.SearchEventsListener
import com.brabevel.core.map.views.PTRMapWidgetFragment
import com.brabevel.core.map.views.poi.adapter.PoiDetailsCarouselAdapter
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.util.PTRAdvertiserImpl
import com.brabevel.core.util.internal.advertise
import java.lang.ref.WeakReference
import java.util.concurrent.FutureTask

internal class PoiDetailsCarouselView @JvmOverloads constructor(
    context: Context, attributeSet: AttributeSet? = null, defStyle: Int = 0
): ConstraintLayout(context, attributeSet, defStyle) {

    private var _binding: PoiCarouselBinding? = null
    /**
     * Throws once onDetachedFromWindow has cleared _binding, so any call that reads it must come
     * while the view is attached.
     */
    val binding: PoiCarouselBinding
        get() = _binding!!
    /**
     * Given to the adapter at construction and only changed in place (clear, addAll), never
     * reassigned here, so the adapter always sees the current contents.
     */
    private var pois: ArrayList<PoiDetailsModel> = ArrayList()
    private val adapter = PoiDetailsCarouselAdapter(pois)
    internal var listener: CategoryPoisListener? = null
    internal var ptrMapWidgetFragment: WeakReference<PTRMapWidgetFragment>? = null
    var manager: LinearLayoutManager? = null
    internal var advertiser: WeakReference<PTRAdvertiserImpl<PTRListener>>? = null
    private var selectedModel: PoiDetailsModel? = null

    /**
     * Selects the card that ends up fully on screen once a fling or drag has stopped.
     */
    private val onScrollListener = object: RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            if (newState != RecyclerView.SCROLL_STATE_IDLE)
                return

            val llm = recyclerView.layoutManager as? LinearLayoutManager ?: return
            // Returns RecyclerView.NO_POSITION (-1) when no card is fully visible;
            // selectAndHighlightItemAt drops it because -1 is outside pois.indices.
            val newIndex = llm.findLastCompletelyVisibleItemPosition()

            this@PoiDetailsCarouselView.selectAndHighlightItemAt(newIndex)
        }
    }

    /**
     * Registered while a route is being calculated; once loading ends, it clears the spinner state
     * of the selected card and unregisters itself.
     */
    private val onPoiLoadListener = object: PoiDetailEventsListener {
        override fun setLoading(poiDetailsView: PoiDetailsView, isLoading: Boolean) {

            // Only the end of loading matters here; start events are ignored.
            if (isLoading) {
                return
            }

            selectedModel?.let {
                it.isCalculatingRoute = false

                // Posted so that the adapter update runs on the view's message queue, outside the
                // listener callback.
                post {
                    refreshPoiItemAfterLoad(it)
                }

                ptrMapWidgetFragment?.get()?.removeListener(this)
            }
        }
    }

    init {
        val snapHelper: PagerSnapHelper = AlignStartPagerSnapHelper()
        // Inflates into this layout with `this` as parent; the binding must exist before the
        // with-block below uses its views.
        _binding = PoiCarouselBinding.inflate(LayoutInflater.from(context), this)
        val presentBinding = binding
        with(presentBinding) {
            val theme: PTRTheme = PTRMapWidgetFragment.theme
            with(theme) {

                cardView.setCardBackgroundColor(backgroundColor.v1000)
                contentLayout.setBackgroundColor(backgroundColor.v1000)

                backButton.imageTintList = ColorStateList.valueOf(foregroundColor.v500)

                titleText.setTextColor(themeColor.baseColor)

                noItemText.setBackgroundResource(R.drawable.rect_manatee_round_10dp)
                noItemText.setTextColor(foregroundColor.v400)
                noItemText.backgroundTintList = ColorStateList.valueOf(backgroundColor.v900)
            }

            backButton.setOnClickListener {
                onClearButtonClicked()
            }

            // Tapping the title behaves exactly like the back button, which leads to
            // onClearButtonClicked.
            titleText.setOnClickListener {
                forwardClickToButton(presentBinding)
            }

            noItemText.text = context.ptrString(R.string.no_item_found)

            adapter.listener = object: PoiDetailsCarouselAdapter.PoiDetailsCarouselItemsListener {
                // Only listeners that implement SearchEventsListener get the event; each one gets
                // the origin-tagged call first and then the plain call.
                private fun dispatchShowPoiDetail(poiDetailModel: PoiDetailsModel, ptrListener: PTRListener) {
                    (ptrListener as? SearchEventsListener)?.let { listener ->
                        listener.onSearchEventForPoiWithOrigin(
                            PTRSearchAction.ShowPoiDetail,
                            poiDetailModel,
                            PTRPoiEventOrigin.Categories
                        )
                        listener.onSearchEventForPoi(PTRSearchAction.ShowPoiDetail, poiDetailModel)
                    }
                }

                private fun dispatchNavigateToPoi(poiDetailModel: PoiDetailsModel, ptrListener: PTRListener) {
                    (ptrListener as? SearchEventsListener)?.let { listener ->
                        listener.onSearchEventForPoiWithOrigin(
                            PTRSearchAction.NavigateToPoi,
                            poiDetailModel,
                            PTRPoiEventOrigin.Categories
                        )
                        listener.onSearchEventForPoi(PTRSearchAction.NavigateToPoi, poiDetailModel)
                    }
                }

                override fun onPoiDetailsClicked(poiDetailModel: PoiDetailsModel) {
                    Plog.v("Details clicked for poi: ${poiDetailModel.poi.name}")

                    // Cancels any navigation in progress and resets the route spinner of the
                    // selected card before the details screen opens.
                    clearCurrentSelection()

                    // Hide the quick access pois
                    ptrMapWidgetFragment?.get()?.mapFragment?.hideQuickAccessPois()
                    // Stores the value from getDistanceToPoi in duration, falling back to 0 when
                    // the fragment, mapDataWorker or the value is missing.
                    val duration = ptrMapWidgetFragment?.get()?.mapDataWorker?.getDistanceToPoi(poiDetailModel.poi) ?: 0
                    poiDetailModel.duration = duration

                    advertiser?.get()?.advertise { ptrListener ->
                        dispatchShowPoiDetail(poiDetailModel, ptrListener)
                    }
                }

                override fun onTakeMeThereClicked(poiDetailModel: PoiDetailsModel) {
                    Plog.v("Take me there clicked for poi: ${poiDetailModel.poi.name}")

                    // Flags the currently selected model, not necessarily the tapped one, then
                    // registers onPoiLoadListener so the flag is cleared when loading finishes.
                    markRouteCalculating()
                    ptrMapWidgetFragment?.get()?.addListener(onPoiLoadListener)

                    advertiser?.get()?.advertise { ptrListener ->
                        dispatchNavigateToPoi(poiDetailModel, ptrListener)
                    }
                }

                override fun onPoiCardClicked(poiDetailModel: PoiDetailsModel, position: Int) {
                    Plog.v("Poi item clicked for: ${poiDetailModel.poi.name}")
                    // Posted so that the scroll and the selection run after the current click
                    // handling; the card is aligned 10 px from the start.
                    post {
                        (carouselRecyclerView.layoutManager as? LinearLayoutManager)?.let { llm ->
                            llm.scrollToPositionWithOffset(position, 10)
                        }
                        selectAndHighlightItemAt(position)
                    }
                }

            }

            // The snap helper aligns a card after each fling; the scroll listener then reads the
            // settled position.
            snapHelper.attachToRecyclerView(carouselRecyclerView)
            carouselRecyclerView.addOnScrollListener(onScrollListener)
            manager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            carouselRecyclerView.layoutManager = manager

            carouselRecyclerView.adapter = adapter
        }
    }

    /**
     * Like the other refresh helpers below, this redraws a single card and relies on
     * model.position being its index in pois.
     */
    private fun refreshPoiItemAfterLoad(poiDetailsModel: PoiDetailsModel) {
        adapter.notifyItemChanged(poiDetailsModel.position)
    }

    private fun markRouteCalculating() {
        selectedModel?.let { poiDetailsModel ->
            poiDetailsModel.isCalculatingRoute = true
            post {
                refreshCalculatingPoi(poiDetailsModel)
            }
        }
    }

    /**
     * Cancels navigation on the fragment, then clears the route spinner flag of the selected
     * model; selectedModel itself is left unchanged.
     */
    private fun clearCurrentSelection() {
        ptrMapWidgetFragment?.get()?.let {
            // also clear any current navigation
            it.cancelNavigation()
        }

        selectedModel?.let { poiDetailsModel ->
            poiDetailsModel.isCalculatingRoute = false
            post {
                refreshSelectedPoi(poiDetailsModel)
            }
        }
    }

    private fun refreshSelectedPoi(poiDetailsModel: PoiDetailsModel) {
        adapter.notifyItemChanged(poiDetailsModel.position)
    }

    private fun refreshPoiItem(poiDetailsModel: PoiDetailsModel) {
        adapter.notifyItemChanged(poiDetailsModel.position)
    }

    private fun refreshCalculatingPoi(poiDetailsModel: PoiDetailsModel) {
        adapter.notifyItemChanged(poiDetailsModel.position)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        _binding = null
    }

    /**
     * Out-of-range positions do nothing. Re-selecting the current card does nothing either: with
     * the selected model at position 3, a call with 3 returns early, so no map highlight or event
     * repeats.
     */
    fun selectAndHighlightItemAt(position: Int) {
        if (position in pois.indices) {
            selectedModel?.let { model ->
                if (position == model.position) {
                    return
                }
            }

            val poiDetailsModel = pois[position]

            selectPoi(poiDetailsModel)

            ptrMapWidgetFragment?.get()?.mapFragment?.highlightQuickAccessPoi(poiDetailsModel.poi)

            advertiser?.get()?.advertise { ptrListener ->
                (ptrListener as? SearchEventsListener)?.let { listener ->
                    listener.onSearchEventForPoiWithOrigin(
                        PTRSearchAction.FocusOnPoiTilted,
                        poiDetailsModel,
                        PTRPoiEventOrigin.Categories
                    )
                    listener.onSearchEventForPoi(
                        PTRSearchAction.FocusOnPoiTilted,
                        poiDetailsModel
                    )
                }
            }
        }
    }

    /**
     * The previous model is deselected and its navigation cleared before the new one is marked, so
     * at most one model has isSelected set through this path.
     */
    private fun selectPoi(poiDetailsModel: PoiDetailsModel) {
        selectedModel?.let {
            it.isSelected = false
            clearCurrentSelection()
        }

        poiDetailsModel.isSelected = true
        selectedModel = poiDetailsModel

        post {
            refreshPoiItem(poiDetailsModel)
        }
    }

    /**
     * The loader, title and visibility changes are posted, but the list is cleared at once. The
     * size is captured before clear so the removal range is correct: 5 cards give
     * notifyItemRangeRemoved(0, 5).
     */
    fun setLoading(categoryName: String) {
        val presentBinding = binding
        post {
            with(presentBinding) {
                loader.visibility = View.VISIBLE
                carouselRecyclerView.visibility = View.GONE
                noItemText.visibility = View.GONE
                titleText.text = categoryName
            }
        }

        selectedModel?.let {
            it.isSelected = false
            clearCurrentSelection()
        }
        selectedModel = null

        val size = pois.size
        pois.clear()

        adapter.notifyItemRangeRemoved(0, size)
    }

    /**
     * Appends newPois to pois and selects the first one. Requires a non-empty list, since first()
     * throws on empty; setModel checks this before calling.
     */
    private fun addOrOverwriteModels(newPois: MutableList<PoiDetailsModel>, task: FutureTask<*>? = null, presentBinding: PoiCarouselBinding) {
        val poiDetailsModel = newPois.first()

        // Checked here and again inside the posted block, because the task can be cancelled
        // between posting and running.
        if (task?.isCancelled == true) {
            return
        }

        with(presentBinding) {
            // List mutation and adapter notification run on the view's queue. After setLoading the
            // list is empty, so 4 new models give notifyItemRangeInserted(0, 4).
            rootLayout.post {
                if (task?.isCancelled == true) {
                    return@post
                }

                carouselRecyclerView.visibility = View.GONE

                pois.addAll(newPois)

                // Inserts as many items as were added to pois, at the end of the list;
                // the adapter shares the pois list, so it reads the full list on the next layout.
                carouselRecyclerView.adapter?.notifyItemRangeInserted(pois.size - newPois.size, newPois.size)

                carouselRecyclerView.scrollToPosition(0)

                selectPoi(poiDetailsModel)

                loader.visibility = View.GONE
                noItemText.visibility = View.GONE
                carouselRecyclerView.visibility = View.VISIBLE
            }
        }

        // These calls run right away on the calling thread, before the posted block has added the
        // models to pois.
        advertiser?.get()?.advertise { ptrListener ->
            (ptrListener as? SearchEventsListener)?.let { listener ->
                listener.onSearchEventForPoiWithOrigin(
                    PTRSearchAction.FocusOnPoiTilted,
                    poiDetailsModel,
                    PTRPoiEventOrigin.Categories
                )
                listener.onSearchEventForPoi(
                    PTRSearchAction.FocusOnPoiTilted,
                    poiDetailsModel
                )
            }
        }

        // Shows every new POI on the map, with the first one passed as the focused POI.
        ptrMapWidgetFragment?.get()?.mapFragment?.showQuickAccessPois(
            poiDetailsModel.poi, newPois.map { model -> model.poi }
        )

        ptrMapWidgetFragment?.get()?.mapFragment?.highlightQuickAccessPoi(poiDetailsModel.poi)
    }

    /**
     * An empty list hides the loader and shows the no-items text; the carousel stays hidden from
     * setLoading.
     */
    fun setModel(listOfPoiDetails: MutableList<PoiDetailsModel>, task: FutureTask<*>? = null) {
        val presentBinding = binding
        if (listOfPoiDetails.isEmpty()) {
            presentBinding.rootLayout.post {
                presentBinding.loader.visibility = View.GONE
                presentBinding.noItemText.visibility = View.VISIBLE
            }
        } else {
            addOrOverwriteModels(listOfPoiDetails, task, presentBinding)
        }
    }

    /**
     * Drops the selection and every card, hides the map's quick-access POIs, and then tells
     * listener that the category view closed.
     */
    private fun onClearButtonClicked() {
        clearCurrentSelection()
        selectedModel = null

        val size = pois.size
        pois.clear()
        adapter.notifyItemRangeRemoved(0, size)

        ptrMapWidgetFragment?.get()?.let {
            it.mapFragment?.hideQuickAccessPois()
        }

        listener?.onCategoryPoisClosed()
    }

    private fun forwardClickToButton(presentBinding: PoiCarouselBinding) {
        presentBinding.backButton.performClick()
    }

    /**
     * Sends FocusOnPoiTilted for the current selection again and puts all current POIs back on the
     * map; it does nothing when no model is selected.
     */
    fun checkAndAdvertiseLastSelectedItem() {
        // Fails fast when the view has been detached
        binding
        selectedModel?.let { poiDetailsModel ->
            advertiser?.get()?.advertise { ptrListener ->
                (ptrListener as? SearchEventsListener)?.let { listener ->
                    listener.onSearchEventForPoiWithOrigin(
                        PTRSearchAction.FocusOnPoiTilted,
                        poiDetailsModel,
                        PTRPoiEventOrigin.Categories
                    )
                    listener.onSearchEventForPoi(PTRSearchAction.FocusOnPoiTilted, poiDetailsModel)
                }

                // Runs inside the advertise callback, so the map update happens each time that
                // callback runs.
                ptrMapWidgetFragment?.get()?.mapFragment?.let {
                    it.showQuickAccessPois(
                        poiDetailsModel.poi, pois.map { model -> model.poi }
                    )
                }
            }
        }
    }

    /**
     * Told when the user closes the category view with the back button or the title.
     */
    interface CategoryPoisListener {
        fun onCategoryPoisClosed()
    }
}
