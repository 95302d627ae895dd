/*
 * Turns user actions from the POI details panel into calls on the map widget fragment. The
 * fragment is held only weakly, so each step reads it again and skips its work once it is gone.
 * Navigate actions go straight to the fragment. Restore and dismiss actions are posted to the UI
 * thread: the panel hides first, and its hide callback then resets the map. Dismiss also cancels
 * navigation and route calculation. Loading-state changes are forwarded to the UI thread when
 * needed. Contact buttons open the phone, browser or mail app through the fragment's activity.
 */
package com.brabevel.core.map.handlers

import com.brabevel.core.analytics.model.PTRPoiEventOrigin
import com.brabevel.core.map.models.PoiDetailButton
import com.brabevel.core.map.models.PoiDetailButtonAction
import com.brabevel.core.map.models.PoiDetailViewAction
import com.brabevel.core.map.models.PoiDetailsModel
import com.brabevel.core.map.models.events_listeners.PoiDetailEventsListener
import com.brabevel.core.map.views.PTRMapWidgetFragment
import com.brabevel.core.map.views.poi.PoiDetailsView
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.poi.models.Poi
import com.brabevel.core.util.PointrExecutor
import com.brabevel.core.util.Utils
import java.lang.ref.WeakReference

internal open class PoiDetailsEventsHandler(fragment: PTRMapWidgetFragment) : PoiDetailEventsListener {
    /**
     * Weak so this handler does not keep a destroyed fragment alive; every use calls get() and
     * does nothing on null.
     */
    private val fragmentRef: WeakReference<PTRMapWidgetFragment?> = WeakReference(fragment)

    /**
     * Used to post work that touches views onto the UI thread.
     */
    private val executor = PointrExecutor(PoiDetailsEventsHandler::class.java.toString())

    override fun onPoiDetailViewAction(poiDetailsView: PoiDetailsView, poiDetailViewAction: PoiDetailViewAction, poi: Poi?) {
        when (poiDetailViewAction) {
            // Asks the fragment for a route summary first, whereas NavigateWithoutRouteSummary
            // starts navigation at once; both are skipped if the POI is null.
            PoiDetailViewAction.Navigate -> {
                val activeFragment = fragmentRef.get()
                if (poi != null && activeFragment != null) {
                    activeFragment.calculateRouteSummaryForPoi(poi)
                }
            }

            PoiDetailViewAction.RestoreToDefault -> {
                // Hides the panel and resets the map but leaves any navigation or route
                // calculation running.
                executor.runOnUiThread { hideThenReset(poiDetailsView, this, poi) }
            }

            PoiDetailViewAction.Dismiss -> {
                // Unlike RestoreToDefault, this also cancels navigation and route calculation once
                // the panel has hidden.
                executor.runOnUiThread { hideAndCancel(poiDetailsView, this, poi) }
            }

            PoiDetailViewAction.NavigateWithoutRouteSummary -> {
                val activeFragment = fragmentRef.get()
                if (poi != null && activeFragment != null) {
                    activeFragment.startNavigation(poi, null)
                }
            }

            else -> {
            }
        }
    }

    override fun setLoading(poiDetailsView: PoiDetailsView, isLoading: Boolean) {
        // Off the UI thread this posts a call that re-enters setLoading; that call is on the UI
        // thread, so it reaches the assignment below.
        if (!PointrExecutor.isUiThread()) {
            executor.runOnUiThread { setLoadingOnUiThread(this, poiDetailsView, isLoading) }
            return
        }
        poiDetailsView.isLoading = isLoading
    }

    override fun setBottomButtonEnabled(poiDetailsView: PoiDetailsView, isEnabled: Boolean) {
        poiDetailsView.setBottomButtonEnabled(isEnabled);
    }

    @Deprecated("Please use setModelAndShowWithOrigin method instead.")
    override fun setModelAndShow(poiDetailsView: PoiDetailsView, poiDetailsModel: PoiDetailsModel, isFromNavigation: Boolean?) {
        // Only logs a warning; neither the model nor the view is changed here.
        Plog.w("This method will be removed in the future versions. Please use [setModelAndShowWithOrigin]")
    }

    override fun setModelAndShowWithOrigin(
        poiDetailsView: PoiDetailsView,
        poiDetailsModel: PoiDetailsModel,
        isFromNavigation: Boolean?,
        origin: PTRPoiEventOrigin
    ) {
        // The fragment is read again for each step, so if it is gone the workers are not attached
        // but setModel below still runs.
        fragmentRef.get()?.mapDataWorker?.also {
            poiDetailsView.mapDataWorker = WeakReference(it)
        }
        fragmentRef.get()?.mapFragment?.locationWorker?.also {
            poiDetailsView.locationWorker = WeakReference(it)
        }
        fragmentRef.get()?.also {
            it.userInteractionOccurred = true
        }

        poiDetailsView.setModel(poiDetailsModel, origin)
    }

    override fun onPoiDetailButtonAction(poiDetailsView: PoiDetailsView, poiDetailButton: PoiDetailButton, poi: Poi?) {
        when (poiDetailButton.action) {
            PoiDetailButtonAction.tel -> {
                // `also` returns the non-null activity, so the error is logged only when the
                // fragment or its activity is null.
                fragmentRef.get()?.activity?.also {
                    Utils.callPhoneNumber(it, poiDetailButton.intentInformation)
                } ?: Plog.e("Could not call phone number, activity is null.")
            }

            PoiDetailButtonAction.href -> {
                fragmentRef.get()?.activity?.also {
                    Utils.openWebLink(it, poiDetailButton.intentInformation)
                } ?: Plog.e("Could not open web link, activity is null.")
            }

            PoiDetailButtonAction.mailto -> {
                fragmentRef.get()?.activity?.also {
                    Utils.sendEmail(it, poiDetailButton.intentInformation)
                } ?: Plog.e("Could not send email, activity is null.")
            }

            else -> {
                // Any other button action has no built-in handling and is only logged at verbose
                // level.
                Plog.v("No default action defined for: " + poiDetailButton.action)
            }
        }
    }

    /**
     * Removes the POI highlight, collapses the route summary and returns the search fragment to
     * its last active state.
     */
    private fun resetMapState(handler: PoiDetailsEventsHandler, poi: Poi?) {
        handler.fragmentRef.get()?.apply {
            poi?.let {
                mapFragment?.unhighlightPoi(it)
            }
            mapWidgetBinding?.routeSummaryView?.let {
                it.collapse()
            }

            searchFragment?.redirectToLastActiveState()
        }
    }

    /**
     * Does the same as resetMapState, but first cancels any navigation and any route calculation.
     */
    private fun cancelAndResetMapState(handler: PoiDetailsEventsHandler, poi: Poi?) {
        handler.fragmentRef.get()?.apply {
            cancelNavigation()
            cancelRouteCalculation()
            poi?.let {
                mapFragment?.unhighlightPoi(it)
            }
            mapWidgetBinding?.routeSummaryView?.let {
                it.collapse()
            }

            searchFragment?.redirectToLastActiveState()
        }
    }

    /**
     * Lets the posted task call back into setLoading through the same handler.
     */
    private fun setLoadingOnUiThread(handler: PoiDetailsEventsHandler, poiDetailsView: PoiDetailsView, isLoading: Boolean) {
        handler.setLoading(poiDetailsView, isLoading)
    }

    private fun hideAndCancel(poiDetailsView: PoiDetailsView, handler: PoiDetailsEventsHandler, poi: Poi?) {
        // The map reset is the hide callback, so it runs only when hide calls it, not before.
        poiDetailsView.hide {
            cancelAndResetMapState(
                handler,
                poi
            )
        }
    }

    private fun hideThenReset(poiDetailsView: PoiDetailsView, handler: PoiDetailsEventsHandler, poi: Poi?) {
        poiDetailsView.hide {
            resetMapState(
                handler,
                poi
            )
        }
    }
}
