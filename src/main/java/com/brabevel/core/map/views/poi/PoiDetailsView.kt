package com.brabevel.core.map.views.poi

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import com.brabevel.BlueDotLocationEngine
import com.brabevel.MapFocusController
import com.brabevel.PoiDetailLayoutBinding
import com.brabevel.core.R
import com.brabevel.core.analytics.model.PTRPoiEventOrigin
import com.brabevel.core.map.helpers.AnimUtils
import com.brabevel.core.map.helpers.extensions.ptrString
import com.brabevel.core.map.helpers.extensions.setViewVisible
import com.brabevel.core.map.models.PoiDetailViewAction
import com.brabevel.core.map.models.PoiDetailsModel
import com.brabevel.core.map.models.events_listeners.PoiDetailEventsListener
import com.brabevel.core.map.viewmodels.PTRMapWidgetConfiguration
import com.brabevel.core.map.views.PTRMapWidgetFragment
import com.brabevel.core.map.views.poi.adapter.PoiDetailTagsAdapter
import com.brabevel.core.util.PointrExecutor
import com.bumptech.glide.Glide
import java.lang.ref.WeakReference

/**
 * The POI details sheet of the map widget: title, where the POI is (level, building, site),
 * description, tags and logo of the POI it is given by [setModel], a "take me there" button and a
 * close button. Taps are reported to the widget's listeners as PoiDetailEventsListener
 * onPoiDetailViewAction calls (Navigate, Dismiss); the widget's handler then hides or routes.
 */
class PoiDetailsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val binding: PoiDetailLayoutBinding = PoiDetailLayoutBinding.inflate(LayoutInflater.from(context), this)
    private val tagsAdapter = PoiDetailTagsAdapter()

    /** The POI shown, null while the sheet holds none. */
    var poiDetailsModel: PoiDetailsModel? = null
        private set

    /** Where the model came from (map tap, search, ...), as given with it. */
    var origin: PTRPoiEventOrigin = PTRPoiEventOrigin.Unknown
        private set

    internal var mapDataWorker: WeakReference<MapFocusController>? = null
    internal var locationWorker: WeakReference<BlueDotLocationEngine>? = null
    private var widgetConfig: PTRMapWidgetConfiguration? = null

    /** While loading (a route being calculated) the button shows a spinner instead of its text. */
    var isLoading: Boolean = false
        set(value) {
            field = value
            binding.routeToPoiLoader.setViewVisible(value)
            binding.poiDetailButtonText.setViewVisible(!value)
        }

    /** True while the sheet is on screen with a POI. */
    val isExpandedOrPeeking: Boolean
        get() = visibility == View.VISIBLE && poiDetailsModel != null

    init {
        visibility = View.GONE
        val theme = PTRMapWidgetFragment.theme
        with(binding) {
            root.setBackgroundColor(theme.backgroundColor.v1000)
            poiDetailsTitleText.setTextColor(theme.foregroundColor.v1000)
            poiLocationText.setTextColor(theme.foregroundColor.v600)
            poiLocationInformationText.setTextColor(theme.foregroundColor.v600)
            poiDetailDescriptionView.setTextColor(theme.foregroundColor.v800)
            poiDetailTakeMeThereCard.setCardBackgroundColor(theme.themeColor.baseColor)
            poiDetailButtonText.setTextColor(theme.foregroundColor.v0)
            poiDetailButtonText.text = context.ptrString(R.string.take_me_there)
            poiDetailCloseButton.imageTintList = ColorStateList.valueOf(theme.foregroundColor.v500)
            routeToPoiLoader.setViewVisible(false)
            poiDetailTagsRecyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            poiDetailTagsRecyclerView.adapter = tagsAdapter

            poiDetailTakeMeThereCard.setOnClickListener { report(PoiDetailViewAction.Navigate) }
            poiDetailCloseButton.setOnClickListener { report(PoiDetailViewAction.Dismiss) }
        }
    }

    /** Takes the widget's configuration: the button shows only where path finding is on. */
    fun setWidgetConfig(configuration: PTRMapWidgetConfiguration) {
        widgetConfig = configuration
        binding.poiDetailTakeMeThereCard.setViewVisible(configuration.isPathFindingEnabled)
    }

    /** Shows [model]'s POI and brings the sheet up. */
    fun setModel(model: PoiDetailsModel, origin: PTRPoiEventOrigin) {
        if (!PointrExecutor.isUiThread()) {
            post { setModel(model, origin) }
            return
        }
        poiDetailsModel = model
        this.origin = origin
        val poi = model.poi
        with(binding) {
            poiDetailsTitleText.text = poi.name
            val level = poi.location.level
            val building = level?.building
            poiLocationText.text = listOfNotNull(level?.title, building?.title, building?.site?.title)
                .filter { it.isNotBlank() }
                .joinToString(" / ")
            poiLocationInformationText.setViewVisible(false)
            poiDetailDescriptionView.text = poi.description
            poiDetailDescriptionView.setViewVisible(poi.description.isNotBlank())
            poiDetailReadMoreView.setViewVisible(false)

            val tags = poi.tags.orEmpty()
            tagsAdapter.submitList(tags)
            poiDetailTagsRecyclerView.setViewVisible(tags.isNotEmpty())

            val logo = poi.logo
            poiLogoContainerCard.setViewVisible(!logo.isNullOrBlank())
            poiLogoImageLoader.setViewVisible(false)
            if (!logo.isNullOrBlank()) {
                Glide.with(context).load(logo).into(poiLogoImage)
            }
            poiDetailTakeMeThereCard.setViewVisible(model.routingEnabled && widgetConfig?.isPathFindingEnabled != false)
        }
        isLoading = model.isCalculatingRoute
        show()
    }

    fun setBottomButtonEnabled(isEnabled: Boolean) {
        binding.poiDetailTakeMeThereCard.isEnabled = isEnabled
        // A disabled button is drawn at 60% opacity.
        binding.poiDetailTakeMeThereCard.alpha = if (isEnabled) 1f else .6f
    }

    private fun show() {
        alpha = 0f
        visibility = View.VISIBLE
        AnimUtils.alphaAnimator(view = this, alpha = 1f, duration = ANIMATION_DURATION_MS).start()
    }

    /** Fades the sheet out, forgets its POI and then runs [onComplete]. */
    fun hide(onComplete: () -> Unit = {}) {
        if (visibility != View.VISIBLE) {
            poiDetailsModel = null
            onComplete()
            return
        }
        AnimUtils.alphaAnimator(view = this, alpha = 0f, visibilityAfter = View.GONE, duration = ANIMATION_DURATION_MS)
            .withEndAction {
                poiDetailsModel = null
                onComplete()
            }
            .start()
    }

    private fun report(action: PoiDetailViewAction) {
        val poi = poiDetailsModel?.poi
        mapDataWorker?.get()?.getFragmentRef()?.get()?.advertise { listener ->
            (listener as? PoiDetailEventsListener)?.onPoiDetailViewAction(this, action, poi)
        }
    }

    private companion object {
        const val ANIMATION_DURATION_MS = 250L
    }
}
