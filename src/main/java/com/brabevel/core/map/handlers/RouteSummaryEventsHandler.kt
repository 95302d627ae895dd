/*
 * Turns actions from the route summary panel into calls on the map widget fragment, which is held
 * through a weak reference. NAVIGATE starts navigation to the summary's POI. DISMISS cancels
 * navigation and passes the current POI details model back to each advertised listener through the
 * details-panel callbacks. It then hides the path-finding view and collapses the route summary.
 */
package com.brabevel.core.map.handlers

import com.brabevel.core.analytics.model.PTRPoiEventOrigin
import com.brabevel.core.management.PTRListener
import com.brabevel.core.map.models.PoiDetailsModel
import com.brabevel.core.map.models.RouteSummaryViewAction
import com.brabevel.core.map.models.events_listeners.PoiDetailEventsListener
import com.brabevel.core.map.models.events_listeners.RouteSummaryEventsListener
import com.brabevel.core.map.views.PTRMapWidgetFragment
import com.brabevel.core.map.views.poi.PoiDetailsView
import com.brabevel.core.map.views.route.RouteSummaryView
import java.lang.ref.WeakReference

internal open class RouteSummaryEventsHandler(mapWidgetFragment: PTRMapWidgetFragment) : RouteSummaryEventsListener {
    private val fragmentRef: WeakReference<PTRMapWidgetFragment?> = WeakReference(mapWidgetFragment)

    override fun onRouteSummaryViewAction(routeSummaryViewAction: RouteSummaryViewAction, routeSummaryView: RouteSummaryView) {
        when (routeSummaryViewAction) {
            RouteSummaryViewAction.NAVIGATE -> {
                val poi = routeSummaryView.routeSummaryModel.poi
                // With no POI in the summary model, NAVIGATE does nothing.
                if (poi != null) {
                    fragmentRef.get()?.startNavigation(poi, null)
                }
            }
            RouteSummaryViewAction.SHOWN -> {
                // no implementation needed
            }
            RouteSummaryViewAction.DISMISS ->  {
                fragmentRef.get()?.also { fragment ->
                    fragment.cancelNavigation()
                    // The steps below run only when the POI details view exists; the model is
                    // re-sent only if the view still holds one.
                    fragment.mapWidgetBinding?.poiDetailsView?.also { poiDetailsView ->
                        poiDetailsView.poiDetailsModel?.also { model ->
                            fragment.advertise { showDetailsOnListener(poiDetailsView, model, it) }
                        }
                        fragment.mapWidgetBinding?.pathFindingView?.also {
                            it.hide()
                        }

                        fragment.mapWidgetBinding?.routeSummaryView?.also {
                            it.collapse()
                        }
                    }
                }
            }
        }
    }

    /**
     * Listeners that are not PoiDetailEventsListener are skipped. Matching listeners get both the
     * origin-aware and the deprecated call, with isFromNavigation true and origin Unknown.
     */
    private fun showDetailsOnListener(poiDetailsView: PoiDetailsView, model: PoiDetailsModel, listener: PTRListener) {
        ((listener as? PoiDetailEventsListener)?.setModelAndShowWithOrigin(poiDetailsView, model, true, PTRPoiEventOrigin.Unknown))
        ((listener as? PoiDetailEventsListener)?.setModelAndShow(poiDetailsView, model, true))
    }
}
