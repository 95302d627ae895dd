package com.brabevel.core.map.views

import android.app.Dialog
import android.view.ViewGroup
import android.view.ViewParent
import com.brabevel.PointrDataLookup
import com.brabevel.PoiMapLayers
import com.brabevel.core.analytics.model.PTRPoiEventOrigin
import com.brabevel.core.management.PTRListener
import com.brabevel.core.management.models.Site
import com.brabevel.core.map.handlers.MapEventsHandler
import com.brabevel.core.map.helpers.PTRHandler
import com.brabevel.core.map.helpers.PendingTasksHandler
import com.brabevel.core.map.helpers.extensions.setMargins
import com.brabevel.core.map.models.PTRBaseError
import com.brabevel.core.map.models.PTRError
import com.brabevel.core.map.models.PTRUIError
import com.brabevel.core.map.models.SHOW_API_STAGES
import com.brabevel.core.map.models.error.ErrorCause
import com.brabevel.core.map.models.error.ErrorIntent
import com.brabevel.core.map.models.events_listeners.MapWidgetEventsListener
import com.brabevel.core.map.views.helper_views.PTRFragment
import com.brabevel.core.map.views.search.SearchFragment
import com.brabevel.core.map.views.tracking_mode.PTRMapTrackingModeButton
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.pathfinding.session.PathSession
import com.brabevel.core.poi.models.Poi
import com.brabevel.core.positioning.model.LocationAware
import com.brabevel.core.util.PTRAdvertiserImpl
import com.brabevel.core.util.PointrExecutor
import java.util.concurrent.ExecutorService

class PTRMapWidgetFragment : PTRFragment() {

    private var trackingModeButton: PTRMapTrackingModeButton? = null
    private var pendingAction: (() -> Unit)? = null
    private var userInteractionOccurred: Boolean = false
    private var dialog: Dialog? = null
    private var mapFragment: PTRMapFragment? = null
    private var searchFragment: SearchFragment? = null
    private var mapEventsHandler: MapEventsHandler? = null
    private lateinit var pendingTasks: PendingTasksHandler
    private lateinit var secondaryPendingTasks: PendingTasksHandler
    private lateinit var executorService: ExecutorService
    private lateinit var mainHandler: PTRHandler
    private lateinit var uiExecutor: PointrExecutor
    private lateinit var markMyCarPendingTaskHandler: PendingTasksHandler
    private var advertiser: PTRAdvertiserImpl? = null
    private lateinit var ptrMapWidgetDataManager: PointrDataLookup
    private var animateCamera: Boolean = false

    private fun showPoiDetailsDeferred(poi: Poi, type: PTRMapAnimationType, origin: PTRPoiEventOrigin, function: ((String) -> Unit)?, retryAction: () -> Unit) {
        // Queued behind pendingTasks, then moved onto the UI thread, because the details view must
        // be built on the main thread after earlier map work finishes.
        pendingTasks.handle { runShowPoiDetailsOnUiThread(this, poi, type, origin, function, retryAction) }
    }

    private fun showPathSession(session: PathSession, type: PTRMapAnimationType, function: (PTRBaseError?) -> Unit) {
        Plog.v("animation type: " + type)
        // Marked as user interaction before the map loads so automatic camera or tracking
        // behaviour does not override the path view.
        setUserInteractionOccurred(true)
        prepareForPathSession()
        val level = session.source.location.level
        // The level is preferred over the site; the site is loaded only when the source location
        // has no level, and nothing is loaded or reported when both are null.
        if (level != null) {
            // The third argument to loadLevel is true here; the load result is passed on to
            // onPathCalculated.
            loadLevel(level, type, true) { onPathCalculated(this, session, function, it) }
            return
        }
        val site = session.source.location.site
        if (site != null) {
            loadSite(site, type) { onPathSiteLoaded(this, session, function, it) }
        }
    }

    // Sets the path session on the map, hides search and clears the map container's margins
    private fun displayPathSession(session: PathSession) {
        // Does nothing when the widget layout is not bound.
        if (mapWidgetBinding != null) {
            val mapFragment = this.mapFragment
            mapFragment?.setCurrentPathSession(session)
            val searchFragment = this.searchFragment
            searchFragment?.hide()
            val parent: ViewParent? = this.mapFragment?.mapView?.parent
            val view = parent as? ViewGroup
            val layoutParams = view?.layoutParams
            val params = layoutParams as? ViewGroup.MarginLayoutParams
            // Margins are cleared when any side is non-zero or the parent's layout params are not
            // margin params; a parent that is not a ViewGroup is left alone.
            if ((params == null || params.bottomMargin != 0 || params.topMargin != 0 || params.marginStart != 0
                        || params.marginEnd != 0) && view != null) {
                view.setMargins(0, 0, 0, 0)
            }
        }
    }

    companion object {

        private fun invokeOnListener(op: PTRListener.() -> Unit, listener: PTRListener) {
            op.invoke(listener)
        }

        private fun onPoiLevelLoaded(fragment: PTRMapWidgetFragment, poi: Poi, origin: PTRPoiEventOrigin, onComplete: (PTRBaseError?) -> Unit, error: PTRBaseError?) {
            if (error != null) {
                onComplete.invoke(error)
                return
            }
            // The POI click is replayed only after the level loaded without error; a load error
            // goes straight to onComplete and the click never happens.
            fragment.onPoiClicked(poi, true, onComplete = { forwardPoiClickResult(onComplete, it) }, origin = origin)
        }

        private fun runShowPoiDetailsOnUiThread(fragment: PTRMapWidgetFragment, poi: Poi, animationType: PTRMapAnimationType, origin: PTRPoiEventOrigin, function: ((String) -> Unit)?, retryAction: () -> Unit) {
            // Whatever thread the queued task runs on, the POI details are shown on the UI thread.
            fragment.uiExecutor.runOnUiThread { showPoiDetailsOnUiThread(fragment, poi, animationType, origin, function, retryAction) }
        }

        private fun invokeShowPoiDetails(fragment: PTRMapWidgetFragment, poi: Poi, animationType: PTRMapAnimationType, origin: PTRPoiEventOrigin, function: ((String) -> Unit)?) {
            fragment.showPoiDetails(poi, animationType, origin, function)
        }

        private fun onPoiSiteFetched(fragment: PTRMapWidgetFragment, function: ((String) -> Unit)?, siteId: Int, poiInternalIdentifier: String, retryAction: () -> Unit, animationType: PTRMapAnimationType, origin: PTRPoiEventOrigin, site: Site?, error: PTRBaseError?) {
            // updateLocation is called with a possibly null site before the error is checked.
            fragment.updateLocation(site)
            // The result is processed through pendingTasks rather than directly in the fetch
            // callback, so it runs only once that handler releases its queued work.
            fragment.pendingTasks.handle {
                handlePoiSiteResult(error, site, fragment, function, siteId, poiInternalIdentifier, retryAction, animationType, origin)
            }
        }

        private fun handlePoiSiteResult(error: PTRBaseError?, site: Site?, fragment: PTRMapWidgetFragment, function: ((String) -> Unit)?, siteId: Int, poiInternalIdentifier: String, retryAction: () -> Unit, animationType: PTRMapAnimationType, origin: PTRPoiEventOrigin) {
            // A site result counts only when there is no error and a site; a null site with no
            // error still takes the error path, with CouldntFetchSite as the cause.
            if (error == null && site != null) {
                fragment.ptrMapWidgetDataManager.findPoiByInternalId(siteId, poiInternalIdentifier) { foundSite, poi, poiError ->
                    handlePoiResult(fragment, function, animationType, origin, retryAction, foundSite, poi, poiError)
                }
                return
            }
            val ptrError = PTRError.NoSite
            val cause = error?.cause ?: ErrorCause.CouldntFetchSite
            val uiError = PTRUIError(cause)
            uiError.errorIntent = ErrorIntent.SHOW_POI
            uiError.setAsShowApiError(SHOW_API_STAGES.Site, retryAction)
            ptrError.ptrUIError = uiError
            // A null callback is replaced by a no-op so handleError always has a function to call.
            fragment.handleError(ptrError, function ?: ::ignoreMessage)
        }

        private fun handlePoiResult(fragment: PTRMapWidgetFragment, function: ((String) -> Unit)?, animationType: PTRMapAnimationType, origin: PTRPoiEventOrigin, retryAction: () -> Unit, site: Site?, poi: Poi?, error: PTRBaseError?) {
            // Success needs all three of no error, a site and a poi; the POI details are then
            // shown through the deferred path.
            if (error == null && site != null && poi != null) {
                fragment.showPoiDetailsDeferred(poi, animationType, origin, function, retryAction)
                return
            }
            val ptrError = PTRError.NoPoi
            val cause = error?.cause ?: ErrorCause.CouldntFetchPoi
            val uiError = PTRUIError(cause)
            uiError.errorIntent = ErrorIntent.SHOW_POI
            // A missing site reports the Site stage even on this POI lookup, so retry starts from
            // fetching the site.
            uiError.setAsShowApiError(if (site == null) SHOW_API_STAGES.Site else SHOW_API_STAGES.Poi, retryAction)
            ptrError.ptrUIError = uiError
            fragment.handleError(ptrError, function ?: ::ignoreStatus)
        }

        private fun onPoiSiteFetchedByExternalId(fragment: PTRMapWidgetFragment, function: ((String) -> Unit)?, siteExternalIdentifier: String, poiExternalIdentifier: String, retryAction: () -> Unit, animationType: PTRMapAnimationType, site: Site?, error: PTRBaseError?) {
            fragment.updateLocation(site)
            fragment.pendingTasks.handle {
                handlePoiSiteResultByExternalId(site, error, fragment, function, siteExternalIdentifier, poiExternalIdentifier, retryAction, animationType)
            }
        }

        private fun handlePoiSiteResultByExternalId(site: Site?, error: PTRBaseError?, fragment: PTRMapWidgetFragment, function: ((String) -> Unit)?, siteExternalIdentifier: String, poiExternalIdentifier: String, retryAction: () -> Unit, animationType: PTRMapAnimationType) {
            if (site != null && error == null) {
                fragment.ptrMapWidgetDataManager.findPoiByExternalId(siteExternalIdentifier, poiExternalIdentifier) { foundSite, poi, poiError ->
                    handlePoiResultByExternalId(fragment, function, animationType, retryAction, foundSite, poi, poiError)
                }
                return
            }
            val ptrError = PTRError.NoSite
            val cause = error?.cause ?: ErrorCause.CouldntFetchSite
            val uiError = PTRUIError(cause)
            // This error is tagged SHOW_SITE, unlike the internal-id path which tags a failed site
            // lookup as SHOW_POI.
            uiError.errorIntent = ErrorIntent.SHOW_SITE
            uiError.setAsShowApiError(SHOW_API_STAGES.Site, retryAction)
            ptrError.ptrUIError = uiError
            fragment.handleError(ptrError, function ?: ::ignoreSiteError)
        }

        private fun handlePoiResultByExternalId(fragment: PTRMapWidgetFragment, function: ((String) -> Unit)?, animationType: PTRMapAnimationType, retryAction: () -> Unit, site: Site?, poi: Poi?, error: PTRBaseError?) {
            if (error == null && site != null && poi != null) {
                // External-id lookups carry no origin, so Unknown is reported for analytics.
                fragment.showPoiDetailsDeferred(poi, animationType, PTRPoiEventOrigin.Unknown, function, retryAction)
                return
            }
            val ptrError = PTRError.NoPoi
            val cause = error?.cause ?: ErrorCause.CouldntFetchPoi
            val uiError = PTRUIError(cause)
            uiError.errorIntent = ErrorIntent.SHOW_POI
            uiError.setAsShowApiError(if (site == null) SHOW_API_STAGES.Site else SHOW_API_STAGES.Poi, retryAction)
            ptrError.ptrUIError = uiError
            fragment.handleError(ptrError, function ?: ::ignorePoiError)
        }

        private fun onPathCalculated(fragment: PTRMapWidgetFragment, pathSession: PathSession, onComplete: (PTRBaseError?) -> Unit, error: PTRBaseError?) {
            if (error != null) {
                onComplete.invoke(error)
                return
            }
            // The path is shown before the destination is highlighted, and onComplete(null) fires
            // only after both, so callers see success once the map state is final.
            fragment.displayPathSession(pathSession)
            val destination: LocationAware? = pathSession.destination
            // Only a Poi destination gets a highlight; any other LocationAware destination just
            // shows the path.
            val poi = destination as? Poi
            if (poi != null) {
                val mapFragment = fragment.mapFragment
                if (mapFragment != null) {
                    val mapDrawableWorker: PoiMapLayers? = mapFragment.mapDrawableWorker
                    mapDrawableWorker?.highlightPoi(poi)
                }
            }
            onComplete.invoke(null)
        }

        private fun requestPathSessionByExternalId(fragment: PTRMapWidgetFragment, siteExternalIdentifier: String, poiExternalIdentifier: String, function: ((String) -> Unit)?, animationType: PTRMapAnimationType, retryAction: () -> Unit) {
            fragment.ptrMapWidgetDataManager.findPathSessionByExternalId(siteExternalIdentifier, poiExternalIdentifier) { session, poi, site, error ->
                onPathSessionFetched(fragment, function, animationType, retryAction, siteExternalIdentifier, poiExternalIdentifier, session, poi, site, error)
            }
        }

        private fun onPathSessionFetched(fragment: PTRMapWidgetFragment, function: ((String) -> Unit)?, animationType: PTRMapAnimationType, retryAction: () -> Unit, siteExternalIdentifier: String, poiExternalIdentifier: String, session: PathSession?, poi: Poi?, site: Site?, error: PTRBaseError?) {
            // Location is updated before the result is queued, so the map moves to the site even
            // when the path lookup failed.
            fragment.updateLocation(site, location = session?.source)
            fragment.pendingTasks.handle {
                handlePathSessionResult(error, site, poi, session, fragment, function, animationType, retryAction, siteExternalIdentifier, poiExternalIdentifier)
            }
        }

        private fun invokeShowPathFinding(fragment: PTRMapWidgetFragment, siteExternalIdentifier: String, poiExternalIdentifier: String, animationType: PTRMapAnimationType, function: ((String) -> Unit)?) {
            fragment.showPathFinding(siteExternalIdentifier, poiExternalIdentifier, animationType, function)
        }

        private fun notifyLoadingEnded(error: PTRBaseError, listener: PTRListener) {
            (listener as? MapWidgetEventsListener)?.onDidEndLoading(error.message)
        }

        private fun handlePathSessionResult(error: PTRBaseError?, site: Site?, poi: Poi?, session: PathSession?, fragment: PTRMapWidgetFragment, function: ((String) -> Unit)?, animationType: PTRMapAnimationType, retryAction: () -> Unit, siteExternalIdentifier: String, poiExternalIdentifier: String) {
            // All four results must be present to draw the path; an error with a session still
            // counts as failure.
            if (error == null && site != null && poi != null && session != null) {
                fragment.showPathSession(session, animationType) { handlePathFindingError(function, fragment, retryAction, it) }
                return
            }
            // With both site and poi known but no usable session, the POI details are still shown
            // and the path error is reported; the retry in handlePathSessionError reruns the whole
            // showPathFinding lookup rather than this stage.
            if (site != null && poi != null) {
                fragment.showPoiDetails(poi, animationType, onComplete = ::ignorePoiDetailsResult)
                // A missing session with no error reported falls back to PathSessionFailed, so
                // listeners and the callback always receive a message.
                val pathError = error ?: PTRBaseError(ErrorCause.PathSessionFailed)
                fragment.handlePathSessionError(pathError) {
                    invokeShowPathFinding(fragment, siteExternalIdentifier, poiExternalIdentifier, animationType, function)
                }
                fragment.advertise { notifyLoadingEnded(pathError, it) }
                // The caller's callback gets the error message even though the POI details were
                // shown, so the call counts as failed.
                function?.invoke(pathError.message)
            } else {
                val ptrError = PTRError.NoPoi
                val cause = error?.cause ?: ErrorCause.CouldntFetchPathSession
                val uiError = PTRUIError(cause)
                uiError.errorIntent = ErrorIntent.SHOW_PATH_FINDING
                // The failing stage is Site when no site came back, otherwise Poi, so retryAction
                // is tied to the step that actually failed.
                uiError.setAsShowApiError(if (site == null) SHOW_API_STAGES.Site else SHOW_API_STAGES.Poi, retryAction)
                ptrError.ptrUIError = uiError
                fragment.handleError(ptrError, function ?: ::ignorePathError)
            }
        }

        private fun requestPathSessionByInternalId(fragment: PTRMapWidgetFragment, siteId: Int, poiInternalIdentifier: String, function: ((String) -> Unit)?, animationType: PTRMapAnimationType, retryAction: () -> Unit) {
            // Like requestPathSessionByExternalId, but keyed by the numeric site id and the POI's
            // internal identifier.
            fragment.ptrMapWidgetDataManager.findPathSessionByInternalId(siteId, poiInternalIdentifier) { session, poi, site, error ->
                showPoiPathSession(fragment, function, animationType, retryAction, siteId, poiInternalIdentifier, session, poi, site, error)
            }
        }
    }
}
