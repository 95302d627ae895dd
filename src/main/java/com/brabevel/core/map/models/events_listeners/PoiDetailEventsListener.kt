package com.brabevel.core.map.models.events_listeners

import com.brabevel.core.analytics.model.PTRPoiEventOrigin
import com.brabevel.core.management.PTRListener
import com.brabevel.core.map.models.PoiDetailButton
import com.brabevel.core.map.models.PoiDetailViewAction
import com.brabevel.core.map.models.PoiDetailsModel
import com.brabevel.core.map.views.poi.PoiDetailsView
import com.brabevel.core.poi.models.Poi

/**
 *
 *  Listener interface for handling actions related to POI detail views.
 *
 */
interface PoiDetailEventsListener : PTRListener {
    /**
     * Called when the view loading state changes.
     *
     * @param poiDetailsView The view on which this method is called.
     * @param isLoading Indicates if the view is in a loading state (true) or not (false).
     */
    fun setLoading(poiDetailsView: PoiDetailsView, isLoading: Boolean) {}

    /**
     * Called when the state of the bottom button changes.
     *
     * @param poiDetailsView The view on which this method is called.
     * @param isEnabled Indicates if the button is in a enabled state.
     */
    fun setBottomButtonEnabled(poiDetailsView: PoiDetailsView, isEnabled: Boolean) {}

    /**
     * Called when the POI detail view should be shown with a specific model and navigation context.
     *
     * @param poiDetailsView The view on which this method is called.
     * @param poiDetailsModel The model containing details of the POI to display.
     * @param isFromNavigation Indicates whether the POI detail view is triggered as part of navigation. Default is null.
     * @deprecated Use [setModelAndShowWithOrigin] instead.
     */
    @Deprecated(
        message = "This method will be removed in future versions. Please use [setModelAndShowWithOrigin] instead.",
        ReplaceWith("[setModelAndShowWithOrigin]")
    )
    /**
     * Deprecated in favour of setModelAndShowWithOrigin, which takes the same arguments plus an
     * origin. Both have empty default bodies, so an implementer that overrides only this method
     * receives nothing through setModelAndShowWithOrigin; overriding the wrong one of the two
     * means the callback never fires. isFromNavigation is nullable, so an implementation must
     * handle three cases: true, false, and null when the caller did not say. In the newer method,
     * origin defaults to PTRPoiEventOrigin.Unknown when the caller leaves it out.
     */
    fun setModelAndShow(
        poiDetailsView: PoiDetailsView,
        poiDetailsModel: PoiDetailsModel,
        isFromNavigation: Boolean? = null
    ) {
    }

    /**
     * Called when the POI detail view should be shown with a specific model, navigation context, and event origin.
     *
     * @param poiDetailsView The view on which this method is called.
     * @param poiDetailsModel The model containing details of the POI to display.
     * @param isFromNavigation Indicates whether the POI detail view is triggered as part of navigation. Default is null.
     * @param origin The origin of the event that triggered this action. Default is unknown.
     */
    fun setModelAndShowWithOrigin(
        poiDetailsView: PoiDetailsView,
        poiDetailsModel: PoiDetailsModel,
        isFromNavigation: Boolean? = null,
        origin: PTRPoiEventOrigin = PTRPoiEventOrigin.Unknown
    ) {
    }

    /**
     * Called when an action related to the details button is triggered.
     *
     * @param poiDetailsView The view on which this method is called.
     * @param poiDetailButton The action taken on the button.
     * @param poi The POI associated with the action.
     */
    fun onPoiDetailButtonAction(
        poiDetailsView: PoiDetailsView,
        poiDetailButton: PoiDetailButton,
        poi: Poi?
    ) {
    }

    /**
     * Called when a general action occurs within the details view.
     *
     * @param poiDetailsView The view on which this method is called.
     * @param poiDetailViewAction The action that occurred.
     * @param poi The POI associated with the action.
     */
    fun onPoiDetailViewAction(
        poiDetailsView: PoiDetailsView,
        poiDetailViewAction: PoiDetailViewAction,
        poi: Poi?
    ) {
    }
}
