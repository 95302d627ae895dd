/*
 * Shows a map point of interest in a bottom sheet card and switches the same card between an info
 * view and a navigation-ready view. The constructor binds the layout and tints its background.
 * render then fills the title, subtitle and accessibility text, and for linked points also the
 * view-details and favorite buttons, before it wires the directions, close and sessions parts. A
 * first-step directions click starts a loading spinner, and showNavigationReady later clears it
 * while rewriting the title, subtitle and button for travel. difficultySection is shown only by
 * showNavigationReady and hidden again by hide.
 */
package com.pritelor.pointr.presentation.bottomsheet

import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.pritelor.analytics2.domain.TrackEvent
import com.pritelor.config.CONFIG
import com.pritelor.core.util.Product
import com.pritelor.core.util.get
import com.pritelor.pointr.PointrScreenComponent
import com.pritelor.pointr.R
import com.pritelor.pointr.config.PointrConfig
import com.pritelor.pointr.databinding.PointrPoiDetailsBottomSheetFragmentBinding
import com.pritelor.pointr.presentation.PointrMapVenueSessionsView
import com.pritelor.pointr.presentation.analytics.MapTapViewDetailsButtonTrackEvent
import com.pritelor.pointr.presentation.model.VenueDataUI
import com.pritelor.pointr.presentation.util.DrawablePosition
import com.pritelor.pointr.presentation.util.changeDrawableBackgroundColor
import com.pritelor.pointr.presentation.util.setDrawableColor
import com.brabevel.core.poi.models.Poi
import com.selbero.azimov.model.DataObject
import com.selbero.azimov.model.Index
import com.selbero.azimov.model.Theme
import com.selbero.azimov.model.Venue
import com.selbero.azimov.pojo.Nav
import com.selbero.azimov.util.ReplaceInfoUtil

open class PointrVenueDetailsBottomSheet(
    val view: View,
    val config: PointrConfig,
    val fragment: Fragment,
    private val difficultySection: View,
    private val viewLifecycleOwner: LifecycleOwner,
) : PointrBottomSheet(view) {

    /**
     * Resolved lazily, so in the shown code the lookup happens only when sessions data first
     * reaches initSessionsView.
     */
    private val component: PointrScreenComponent by lazy {
        get<PointrScreenComponent>(scope = Product())
    }

    /**
     * Created at most once and reused by later render calls, so the sessions container never
     * receives a second copy.
     */
    private var venueSessionsView: PointrMapVenueSessionsView? = null

    /**
     * Set in init, and every use goes through safe calls, so methods do nothing instead of
     * throwing if it is null.
     */
    private var binding: PointrPoiDetailsBottomSheetFragmentBinding? = null

    /**
     * Runs after the constructor properties are assigned, so fragment is available; bindView calls
     * requireContext(), which throws if the fragment is not attached yet.
     */
    init {
        bindView(view)
    }

    private fun bindView(view: View) {
        binding = PointrPoiDetailsBottomSheetFragmentBinding.bind(view)
        binding?.root?.let {
            it.background.changeDrawableBackgroundColor(
                Theme.getColor(
                    fragment.requireContext(),
                    R.color.pointr_venue_info_view_background_color
                )
            )
        }
    }

    private fun initCloseButton() {
        binding?.ivCloseIcon?.let {
            it.setColorFilter(
                Theme.getColor(
                    fragment.requireContext(),
                    R.color.pointr_close_button_color
                )
            )
            // setOnClickListener replaces any earlier listener, so calling render again does not
            // stack close handlers.
            it.setOnClickListener {
                onCloseClicked()
            }
        }
    }

    private fun initFavButton(
        favorite: DataObject,
    ) {

        // The separator flag is looked up by the favorite's lowercased runtime class name, for
        // example "venue" for a Venue or "index" for an Index.
        binding?.favButton?.initInBackgroundFavoriteViewWith(
            favorite,
            "",
            fragment.requireActivity(),
            CONFIG.enableFavoriteSeparatorForType(favorite::class.simpleName?.lowercase())
        )
    }

    private fun initViewDetailsButton(
        venue: VenueDataUI,
        onMapTapViewDetailsButtonTrack: (TrackEvent) -> Unit,
    ) {
        binding?.btnViewDetails?.let {
            val context = fragment.requireContext()
            it.text = config.venueCardDetailsButtonText()
            it.setTextColor(
                Theme.getColor(
                    context,
                    R.color.pointr_venue_info_view_details_button_text_color
                )
            )
            it.setDrawableColor(
                context,
                R.drawable.ic_right_chevron,
                Theme.getColor(
                    context,
                    R.color.pointr_venue_info_view_details_button_text_color
                ),
                position = DrawablePosition.END
            )
            it.setOnClickListener {

                // Analytics fires before navigation, and a missing originalSerial or name is sent
                // as an empty string.
                onMapTapViewDetailsButtonTrack.invoke(
                    MapTapViewDetailsButtonTrackEvent(
                        venue.serial.toString(),
                        venue.originalSerial ?: "",
                        venue.name ?: ""
                    )
                )

                // Builds a route to "/venue" that carries both serials and posts it through
                // ReplaceInfoUtil.
                val nav = Nav("/venue").apply {
                    serial = venue.serial.toString()
                    originalSerial = venue.originalSerial.toString()
                }
                ReplaceInfoUtil.post(
                    nav,
                    true
                )
            }
        }
    }

    /**
     * Callbacks come in first-step and subsequent-step pairs; render passes onStartNavigation as
     * the first-step action and onRequestNavigationMode as the subsequent one.
     */
    private fun initDirectionsButton(poi: Poi,
                                     isFirstStepWatcher:()->Boolean,
                                     onFirstStepClick: (Poi?) -> Unit,
                                     onFirstStepClickAnalyticsEvent: ()->Unit,
                                     onSubsequentStepClick: (Poi?) -> Unit,
                                     onSubsequentStepClickAnalyticsEvent: ()->Unit) {
        val context = fragment.requireContext()
        val directionsButtonTextColor = Theme.getColor(
            context, R.color.pointr_venue_info_view_directions_button_text_color
        )

        val directionsButtonBackgroundColor =
            Theme.getColor(context, R.color.pointr_venue_info_view_directions_button_color)

        binding?.btnDirections?.let { button ->
            button.setTextColor(directionsButtonTextColor)
            button.setBackgroundColorAndTint(directionsButtonBackgroundColor)
            // The same text color tints the progress indicator, so the spinner shown by
            // loadingDirections matches the label.
            button.setIndeterminateTintList(directionsButtonTextColor)

            val directionIcon = ContextCompat.getDrawable(
                context,
                R.drawable.pointr_venue_info_view_directions_button_image
            )?.apply {
                setTint(directionsButtonTextColor)
            }

            // The relative start slot puts the icon on the left in LTR layouts and on the right in
            // RTL layouts.
            button.setCompoundDrawablesRelativeWithIntrinsicBounds(directionIcon, null, null, null)

            button.text = config.venueCardDirectionsButtonText()

            button.setOnClickListener {
                // The watcher is read on each click, not at render time, so a state change between
                // renders picks the right branch. Only the first-step branch shows the spinner;
                // showNavigationReady clears it.
                if (isFirstStepWatcher.invoke()) {
                    loadingDirections(true)
                    onFirstStepClick.invoke(poi)
                    onFirstStepClickAnalyticsEvent.invoke()
                } else {
                    onSubsequentStepClick.invoke(poi)
                    onSubsequentStepClickAnalyticsEvent.invoke()
                }
            }
        }
    }

    /**
     * Returns the binding or null, but render ignores that value.
     */
    private fun initSessionsView(venue: VenueDataUI?) = binding?.apply {
        if (venue?.venueSessions != null) {

            // When later venues have no sessions, the view stays in the container and only the
            // container is hidden, so it is reused the next time sessions appear.
            if (venueSessionsView == null) {
                venueSessionsView = component.venueSessionViewfactory.create(
                    viewLifecycleOwner.lifecycleScope,
                    fragment.requireActivity()
                )
                viewSessionsContainer.addView(venueSessionsView as View)
            }
            venueSessionsView?.render(venue.venueSessions)
            viewSessionsContainer.isVisible = true
        } else {
            viewSessionsContainer.isVisible = false
        }
    }

    open fun loadingDirections(isLoading: Boolean) {
        binding?.btnDirections?.let { button ->
            if (isLoading) {
                button.showLoading()
            } else {
                button.hideLoading()
            }
        }
    }

    /**
     * Each call resets texts, listeners and visibility, so it can be called again for another poi.
     * onOpenVenueDetailsAnalyticsEvent fires on every call, whether or not the poi is linked.
     */
    open fun render(
        venue: VenueDataUI?,
        indexSerials: Set<Long>?,
        poi: Poi,
        isLinkedPoi: Boolean,
        isFirstStepWatcher:()->Boolean,
        onFirstStepClickAnalyticsEvent: ()->Unit,
        onSubsequentStepClickAnalyticsEvent: ()->Unit,
        onStartNavigation: (Poi?) -> Unit,
        onRequestNavigationMode:(Poi?) ->Unit,
        onMapTapViewDetailsButtonTrack: (TrackEvent) -> Unit,
        onOpenVenueDetailsAnalyticsEvent: ()-> Unit
    ) {

        binding?.let {
            it.tvTitle.setTextColor(Theme.getColor(it.tvTitle.context, com.selbero.azimov.R.color.row_title_textColor))
            it.tvSubtitle.setTextColor(Theme.getColor(it.tvSubtitle.context, com.selbero.azimov.R.color.row_subtitle_textColor))

            // The venue name is used only for a linked poi with a non-empty name; otherwise
            // poi.title is used. For example, when isLinkedPoi is false and the name is "Hall A",
            // poi.title is shown.
            it.tvTitle.text =
                venue?.name?.takeIf { isLinkedPoi && it.isNotEmpty() } ?: poi.title

            // The fallback needs both a level title and a building title. With level "L2" and
            // building "North", both go into poi_location_format. If either title is missing, the
            // subtitle becomes null and is hidden below.
            it.tvSubtitle.text =
                venue?.subtitle?.takeIf { isLinkedPoi && it.isNotEmpty() } ?: poi.location.level?.title
                    ?.let { level -> poi.location.building?.title?.let { building -> level to building } }
                    ?.let { (level, building) ->
                        fragment.getString(R.string.poi_location_format, level, building)
                    }
            it.tvSubtitle.isVisible = !it.tvSubtitle.text.isNullOrEmpty()
            // Title and subtitle are joined with a space in one content description, so a screen
            // reader announces them together.
            if (it.tvSubtitle.text.isNullOrEmpty()) {
                it.titleContainer.contentDescription =  it.tvTitle.text.toString()
            } else{
                it.titleContainer.contentDescription = "${it.tvTitle.text} ${it.tvSubtitle.text}"
            }
            onOpenVenueDetailsAnalyticsEvent.invoke()
            if (isLinkedPoi) {
                venue?.let {
                    initViewDetailsButton(venue, onMapTapViewDetailsButtonTrack)

                    val fallThroughToEventType = venue.indexSerials

                    // Favorites an Index built from the venue's first index serial only when the
                    // config flag is on, the venue's list is non-empty, and the passed
                    // indexSerials has exactly one entry. For example, indexSerials {7} with
                    // venue.indexSerials [42, 50] gives Index(42). Any other case gives
                    // Venue(serial).
                    val fav: DataObject =
                        if (CONFIG.venueFallthroughToEventType() &&
                            !fallThroughToEventType.isNullOrEmpty() && indexSerials?.size == 1
                        ) {
                            // null indexSerials means it's not been populated correctly so fall
                            // back to delivering the venue
                            Index(fallThroughToEventType.first().toLong())
                        } else {
                            Venue(venue.serial)
                        }
                    initFavButton(fav)
                }

                // Visibility here depends on isLinkedPoi alone, not on whether venue is null.
                it.btnViewDetails.isVisible = true
                it.favButton.isVisible = true
            } else {
                it.btnViewDetails.isVisible = false
                it.favButton.isVisible = false
            }

            initDirectionsButton(poi,isFirstStepWatcher,onStartNavigation,onFirstStepClickAnalyticsEvent,onRequestNavigationMode,onSubsequentStepClickAnalyticsEvent)
            initCloseButton()
            initSessionsView(venue)
        }
    }

    /**
     * Reuses the info card's views for navigation. For example, travelTimeMin 5 and distanceText
     * "300 m" give the title "5 min (300 m)", and the subtitle becomes the navigate label followed
     * by the poi title.
     */
    fun showNavigationReady(poi: Poi,
                            travelTimeMin: Int,
                            distanceText: String) {


        difficultySection.isVisible = true

        val pointAToB = "$travelTimeMin min ($distanceText)"
        val navigateTo = "${config.pathFindingModeNavigateLabelText()} ${poi.title}"

        binding?.let {
            it.tvTitle.text = pointAToB
            it.tvSubtitle.isVisible = true
            it.tvSubtitle.text= navigateTo
            it.btnDirections.text = config.venueCardDirectionsStartButtonText()
            it.titleContainer.contentDescription = "$pointAToB $navigateTo"
            val startNavigationIconTint = Theme.getColor(fragment.requireContext(), R.color.pointr_venue_info_view_directions_button_text_color)

            val startNavigationIcon = ContextCompat.getDrawable(
                fragment.requireContext(),
                R.drawable.pointr_venue_navigation_view_start_button_image
            )?.also {
                it.setTint(startNavigationIconTint)
            }
            it.btnDirections.setCompoundDrawablesRelativeWithIntrinsicBounds(startNavigationIcon, null, null, null)

            // These buttons are hidden in navigation mode; a later render shows them again for
            // linked pois.
            it.btnViewDetails.isVisible = false
            it.favButton.isVisible = false
        }
        // Ends the spinner that a first-step directions click started.
        loadingDirections(false)
    }

    /**
     * difficultySection is outside the bound layout, so it is hidden here explicitly after the
     * base hide.
     */
    override fun hide() {
        super.hide()
        difficultySection.isVisible = false
    }
}
