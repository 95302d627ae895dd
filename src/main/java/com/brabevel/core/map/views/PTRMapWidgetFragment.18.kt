package com.brabevel.core.map.views

import android.app.PendingIntent
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.IntentSenderRequest
import com.google.android.gms.common.api.ResolvableApiException
import com.brabevel.SiteDataFetcher
import com.brabevel.core.geojson.Feature
import com.brabevel.core.geometry.GeoPoint
import com.brabevel.core.management.PTRListener
import com.brabevel.core.management.Pointr
import com.brabevel.core.management.models.Building
import com.brabevel.core.management.models.Level
import com.brabevel.core.management.models.PTRDeepLinkActionType
import com.brabevel.core.management.models.Site
import com.brabevel.core.map.handlers.MapEventsHandler
import com.brabevel.core.map.helpers.PTRHandler
import com.brabevel.core.map.helpers.PendingTasksHandler
import com.brabevel.core.map.models.PTRBaseError
import com.brabevel.core.map.models.PTRDeepLinkAction
import com.brabevel.core.map.models.PTRError
import com.brabevel.core.map.models.PTRUIError
import com.brabevel.core.map.models.SHOW_API_STAGES
import com.brabevel.core.map.models.error.ErrorCause
import com.brabevel.core.map.models.error.ErrorIntent
import com.brabevel.core.map.models.events_listeners.MapWidgetEventsListener
import com.brabevel.core.map.viewmodels.PTRMapWidgetConfiguration
import com.brabevel.core.map.views.helper_views.PTRFragment
import com.brabevel.core.map.views.info.FullScreenWebViewDialog
import com.brabevel.core.map.views.search.SearchFragment
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.pathfinding.model.Path
import com.brabevel.core.pathfinding.session.PathSession
import com.brabevel.core.poi.models.Poi
import com.brabevel.core.poi.models.PoiCategory
import java.util.concurrent.ExecutorService
import kotlin.jvm.internal.Ref

class PTRMapWidgetFragment : PTRFragment() {
    private var pendingAction: (() -> Unit)? = null
    private var userInteractionOccurred = false
    private var deepLinkAction: PTRDeepLinkAction? = null
    private var mapFragment: PTRMapFragment? = null
    private var searchFragment: SearchFragment? = null
    private var mapEventsHandler: MapEventsHandler? = null

    private lateinit var mapLoadedTasks: PendingTasksHandler

    private lateinit var widgetTasks: PendingTasksHandler

    private lateinit var executor: ExecutorService

    private lateinit var widgetHandler: PTRHandler

    private lateinit var siteHandler: PTRHandler

    private lateinit var levelHandler: PTRHandler

    private lateinit var poiHandler: PTRHandler

    private lateinit var pathTasks: PendingTasksHandler
    private lateinit var dataFetcher: SiteDataFetcher
    private lateinit var resolutionLauncher: ActivityResultLauncher<IntentSenderRequest>

    private var webViewDialog: FullScreenWebViewDialog? = null
    private var configuration: PTRMapWidgetConfiguration? = null

    private val onWidgetShowResult: (
        internalError: Ref.ObjectRef<String?>,
        fragment: PTRMapWidgetFragment,
        function: ((
            error: String?,
        ) -> Unit)?,
        error: String?,
    ) -> Unit = { internalError, fragment, function, error ->
        internalError.element = error
        if (error != null) {
            Plog.w("There has been an error: $error showing the widget. Will not continue.")
            // Clearing the pending action means nothing queued from an earlier step runs once a
            // show call has failed.
            fragment.pendingAction = null
            function?.invoke(error)
        } else {
            Plog.v("All good.")
        }
    }

    // Marks the car when none is saved and no car deep link is pending, otherwise selects it.
    private val onCarActionRequested: (
        fragment: PTRMapWidgetFragment,
        function: ((
            error: String?,
        ) -> Unit)?,
        internalError: Ref.ObjectRef<String?>,
        isCarDismissed: Ref.BooleanRef,
    ) -> Unit = { fragment, function, internalError, isCarDismissed ->
        val configuration = fragment.configuration
        if (configuration == null || configuration.isMarkMyCarEnabled) {
            // A widget error recorded by the show-result step stops the car action here, before
            // any car marking or selection runs.
            val error = internalError.element
            if (error != null) {
                Plog.w("Will not continue with car action due to widget error: $error")
            } else {
                val pointr = Pointr.getPointr()
                val savedLocation: Feature? = pointr?.myCarFeature
                Plog.v("Saved location: $savedLocation")
                // A dismissed car is only logged; neither marking nor selecting runs, and the
                // callback is never invoked on this path.
                if (isCarDismissed.element) {
                    Plog.v("Marking my car dismissed")
                } else if (fragment.deepLinkAction?.type != PTRDeepLinkActionType.car && savedLocation == null) {
                    Plog.v("Marking my car")
                    fragment.markMyCar {
                        invokeCallbackFirst(
                            function,
                        )
                    }
                } else {
                    Plog.v("Selecting my car")
                    fragment.selectMyCar { invokeWithNull(function) }
                }
            }
        } else {
            // This runs when the configuration exists and disables mark my car; a missing
            // configuration is treated as enabled.
            function?.invoke("Mark my car feature is disabled.")
        }
    }

    /**
     * Passed where a show result must be accepted but needs no handling.
     */
    private val ignoreShowResult: (
        it: String?,
    ) -> Unit = { }

    private val showSiteAgain: (
        fragment: PTRMapWidgetFragment,
        i: Int,
        animationType: PTRMapAnimationType,
        onComplete: (
            error: PTRBaseError?,
        ) -> Unit,
    ) -> Unit = { fragment, i, animationType, onComplete ->
        fragment.showSite(i, animationType, onComplete)
    }

    private val onLevelFetchedForLocation: (
        fragment: PTRMapWidgetFragment,
        onComplete: (
            error: PTRBaseError?,
        ) -> Unit,
        animationType: PTRMapAnimationType,
        retry: () -> Unit,
        lat: Double,
        lon: Double,
        level: Level?,
        building: Building?,
        site: Site?,
        error: PTRBaseError?,
    ) -> Unit = { fragment, onComplete, animationType, retry, lat, lon, level, building, site, error ->
        fragment.updateLocation(site, building, level)
        fragment.mapLoadedTasks.handle {
            onLevelLoaded(
                fragment,
                error,
                level,
                building,
                site,
                onComplete,
                animationType,
                retry,
                lat,
                lon,
            )
        }
    }

    private val onLevelLoaded: (
        fragment: PTRMapWidgetFragment,
        error: PTRBaseError?,
        level: Level?,
        building: Building?,
        site: Site?,
        onComplete: (
            error: PTRBaseError?,
        ) -> Unit,
        animationType: PTRMapAnimationType,
        retry: () -> Unit,
        lat: Double,
        lon: Double,
    ) -> Unit = { fragment, error, level, building, site, onComplete, animationType, retry, lat, lon ->
        fragment.advertise { listener ->
            notifyLocationShowStarting(
                listener,
            )
        }
        if (error != null || level == null || building == null || site == null) {
            val errorToNotify = PTRError.NoLevel
            val cause = error?.cause ?: ErrorCause.CouldntFetchLevel
            val uiError = PTRUIError(cause)
            uiError.errorIntent = ErrorIntent.SHOW_LEVEL
            val stage =
               if (site == null) SHOW_API_STAGES.Site else SHOW_API_STAGES.Level
            uiError.setAsShowApiError(stage, retry)
            errorToNotify.ptrUIError = uiError
            fragment.notifyCameraResult(errorToNotify, onComplete)
        } else {
            fragment.runShowLevelFromSite(
                level,
                animationType,
                true,
                { error2 ->
                    onLevelZoomed(
                        fragment,
                        lat,
                        lon,
                        onComplete,
                        retry,
                        error2,
                    )
                },
            )
        }
    }

    private val onLevelZoomed: (
        fragment: PTRMapWidgetFragment,
        lat: Double,
        lon: Double,
        onComplete: (
            error: PTRBaseError?,
        ) -> Unit,
        retry: () -> Unit,
        error: PTRBaseError?,
    ) -> Unit = { fragment, lat, lon, onComplete, retry, error ->
        if (error != null) {
            val errorToNotify = PTRError.NoLevel
            val uiError = PTRUIError(error.cause)
            uiError.errorIntent = ErrorIntent.SHOW_LEVEL
            uiError.setAsShowApiError ( SHOW_API_STAGES.Level, retry )
            errorToNotify.ptrUIError = uiError
            fragment.notifyCameraResult(errorToNotify, onComplete)
        } else {
            // The shown event goes out right after zoom is requested, not in its completion
            // callback, so listeners may hear of it before the camera has settled.
            fragment.mapFragment?.zoomToLocation(GeoPoint(lat, lon), null, onComplete)
            fragment.advertise { listener -> notifyLocationShown(listener) }
        }
    }

    private val onLevelFetchedForPoint: (
        fragment: PTRMapWidgetFragment,
        point: GeoPoint,
        zoom: Double,
        padding: DoubleArray,
        onComplete: (
            error: PTRBaseError?,
        ) -> Unit,
        level: Level?,
        building: Building?,
        site: Site?,
        error: PTRBaseError?,
    ) -> Unit = { fragment, point, zoom, padding, onComplete, level, building, site, error ->
        if (level != null) {
            fragment.mapLoadedTasks.handle { scrollToPointOnLevel(fragment, level, point, zoom, padding, onComplete)  }
        }
    }

    private fun scrollToPointOnLevel(fragment: PTRMapWidgetFragment, level: Level, point: GeoPoint, zoom: Double, padding: DoubleArray, onComplete: (error: PTRBaseError?) -> Unit) {
        // When the level is already on screen it only scrolls; otherwise it shows the level first
        // and zooms once that succeeds.
        if (fragment.mapFragment?.level == level) {
            fragment.mapFragment?.scrollToLocation(point, zoom, padding, onComplete)
        } else {
            // The show request uses standard animation and passes 0.0 for both trailing numbers.
            fragment.mapFragment?.show(
                level,
                false,
                false,
                false,
                PTRMapAnimationType.standard,
                0.0,
                0.0,
            ) { error2 ->
                onLevelShownForPoint(
                    fragment,
                    point,
                    padding,
                    onComplete,
                    error2,
                )
            }
        }
    }

    private fun onLevelShownForPoint(fragment: PTRMapWidgetFragment, point: GeoPoint, padding: DoubleArray, onComplete: (error: PTRBaseError?) -> Unit, error2: String?) {
        if (error2 != null) {
            val error = PTRError.NoLevel
            val uiError = PTRUIError(ErrorCause.NoLevelForLocation)
            uiError.errorIntent = ErrorIntent.SHOW_LEVEL
            // The retry comes from the shared NoLevel error, not from a caller-supplied retry as
            // in the other failure paths.
            uiError.setAsShowApiError(SHOW_API_STAGES.Level, error.retryAction)
            error.ptrUIError = uiError
            fragment.notifyCameraResult(error, onComplete)
        } else {
            fragment.mapFragment?.zoomToLocation(point, padding, onComplete)
        }
    }

    private val showCategoryByName: (
        fragment: PTRMapWidgetFragment,
        site: Site,
        categoryInternalName: String,
        onComplete: (
            error: PTRBaseError?,
        ) -> Unit,
        animationType: PTRMapAnimationType,
        retry: () -> Unit,

    ) -> Unit = { fragment, site, categoryInternalName, onComplete, animationType, retry ->
        fragment.setUserInteractionOccurred(true)
        fragment.resetOnStartProperties()
        fragment.dataFetcher.fetchCategory(site, categoryInternalName) { site2, category, error ->
            onCategoryFetched(
                fragment,
                onComplete,
                animationType,
                retry,
                site2,
                category,
                error,
            )
        }
    }

    private val onCategoryFetched: (
        fragment: PTRMapWidgetFragment,
        onComplete: (
            error: PTRBaseError?,
        ) -> Unit,
        animationType: PTRMapAnimationType,
        retry: () -> Unit,
        site: Site?,
        category: PoiCategory?,
        error: PTRBaseError?,
    ) -> Unit =
        { fragment, onComplete, animationType, retry, site, category, error ->
            if (site == null || category == null || error != null) {
                val errorToNotify = PTRError.NoPoiCategory
                val cause = error?.cause ?: ErrorCause.CouldntFetchCategory
                val uiError = PTRUIError(cause)
                uiError.errorIntent = ErrorIntent.SHOW_CATEGORY
                uiError.setAsShowApiError(
                    if(site == null) SHOW_API_STAGES.Site else SHOW_API_STAGES.Category ,
                    retry,
                )
                errorToNotify.ptrUIError = uiError
                fragment.notifyCameraResult(errorToNotify, onComplete)
            } else {
                fragment.showSiteLevelForCategory(site, animationType
                ) { error2 ->
                    onSiteCategoryLoaded(
                        fragment,
                        site,
                        category,
                        onComplete,
                        error2,
                    )
                }
            }
        }

    private val onSiteCategoryLoaded: (
        fragment: PTRMapWidgetFragment,
        site: Site,
        category: PoiCategory,
        onComplete: (
            error: PTRBaseError?,
        ) -> Unit,
        error: PTRBaseError?,
    ) -> Unit = { fragment, site, category, onComplete, error ->
        if (error == null) {
            // The search is stored as a pending action instead of running now, so it runs only
            // when the pending action is later triggered.
            fragment.pendingAction = {

                openCategorySearch( fragment, site, category )

            }
            fragment.advertise { listener -> notifyCategoryShown(listener) }
            // onComplete runs on the executor, not on the calling thread, so it may run after this
            // method returns.
            fragment.executor.submit(Runnable { onComplete(null) })
        }
    }

    private fun openCategorySearch(
        fragment: PTRMapWidgetFragment,
        site: Site,
        category: PoiCategory
    ) {
        fragment.searchFragment?.onCategoryClicked(
            site,
            category
        )
    }

    private val onCategoryLoaded: (
        fragment: PTRMapWidgetFragment,
        site: Site?,
        category: PoiCategory?,
        error: PTRBaseError?,
        onComplete: (
            error: PTRBaseError?,
        ) -> Unit,
        animationType: PTRMapAnimationType,
        retry: () -> Unit,
    ) -> Unit =
        { fragment, site, category, error, onComplete, animationType, retry ->
            fragment.setUserInteractionOccurred(true)
            fragment.resetOnStartProperties()
            if (site == null || category == null || error != null) {
                val cause = error?.cause ?: ErrorCause.CouldntFetchCategory
                val uiError = PTRUIError(cause)
                uiError.errorIntent = ErrorIntent.SHOW_CATEGORY
                uiError.setAsShowApiError(
                    if(site == null)  SHOW_API_STAGES.Site else SHOW_API_STAGES.Category ,
                    retry,
                )
                val errorToNotify = PTRError.NoPoiCategory
                errorToNotify.ptrUIError = uiError
                fragment.notifyCameraResult(errorToNotify, onComplete)
            } else {
                fragment.showSiteLevelForCategory(site, animationType) { error2 ->
                    onCategoryPlayed(fragment, onComplete, retry, site, category, error2)
                }
            }
        }

    private fun onCategoryPlayed(
        fragment: PTRMapWidgetFragment,
        onComplete: (error: PTRBaseError?) -> Unit,
        retry: () -> Unit,
        site: Site,
        category: PoiCategory,
        error2: PTRBaseError?
    ) {
        // The error is reported but the method goes on, so the pending action is still set and
        // onComplete is called a second time with null.
        if (error2 != null) {
            val errorToNotify = PTRError.NoSite
            val uiError = PTRUIError(error2.cause)
            uiError.errorIntent = ErrorIntent.SHOW_CATEGORY
            uiError.setAsShowApiError ( SHOW_API_STAGES.Category, retry )
            errorToNotify.ptrUIError = uiError
            fragment.notifyCameraResult(errorToNotify, onComplete)
        }
        fragment.pendingAction = { showCategoryOrError(fragment, site, category) }
        fragment.advertise { listener -> notifyCategoryShownOnSite(listener) }
        fragment.executor.submit(Runnable { onComplete(null) })
    }

    private val onSiteFetchedForCategory: (
        fragment: PTRMapWidgetFragment,
        onComplete: (
            error: PTRBaseError?,
        ) -> Unit,
        animationType: PTRMapAnimationType,
        i: Int,
        site: Site?,
        category: PoiCategory?,
        error: PTRBaseError?,
    ) -> Unit =
        { fragment, onComplete, animationType, i, site, category, error ->
            fragment.updateLocation(site)
            fragment.mapLoadedTasks.handle {
                showCategoryAfterSiteFetch(
                    fragment,
                    site,
                    category,
                    error,
                    onComplete,
                    animationType,
                    i,
                )
            }
        }

    private fun showCategoryAfterSiteFetch(
        fragment: PTRMapWidgetFragment,
        site: Site?,
        category: PoiCategory?,
        error: PTRBaseError?,
        onComplete: (error: PTRBaseError?) -> Unit,
        animationType: PTRMapAnimationType,
        i: Int,
    ) {
        fragment.setUserInteractionOccurred(true)
        fragment.resetOnStartProperties()
        // Retry shows the site again by index, so a retry starts the whole site and category flow
        // over.
        val retry = { showSiteNow(fragment, i, animationType, onComplete) }
        // Both site and category must be present and error null; anything else is a failure whose
        // stage depends on whether the site is missing.
        if (site != null && category != null && error == null) {
            fragment.showSiteLevelForCategory(site, animationType) { error2 ->
                retryCategoryAfterError(
                    fragment,
                    onComplete,
                    retry,
                    site,
                    category,
                    error2,
                )
            }
        } else {
            val cause = error?.cause ?: ErrorCause.CouldntFetchCategory
            val uiError = PTRUIError(cause)
            uiError.errorIntent = ErrorIntent.SHOW_CATEGORY
            uiError.setAsShowApiError(
                if(site == null) SHOW_API_STAGES.Site else SHOW_API_STAGES.Category,
                retry,
            )
            val errorToNotify = PTRError.NoPoiCategory
            errorToNotify.ptrUIError = uiError
            fragment.notifyCameraResult(errorToNotify, onComplete)
        }
    }

    private fun showPathWhenReady(path: Path, poi: Poi) {
        // The path is queued and only drawn when the path tasks run, not right away.
        pathTasks.handle { showPathToPoi(path, poi) }
    }

    private val notifyWillDismissPathfinding: (
        it: PTRListener,
    ) -> Unit = { (it as? MapWidgetEventsListener)?.onMapWidgetWillDismissPathfinding() }

    private fun runPathSessionResume(
        fragment: PTRMapWidgetFragment,
        pathSession: PathSession,
    ) {

        fragment.resumePathSession(pathSession)
    }

    private fun launchResolution(
        fragment: PTRMapWidgetFragment,
        exception: ResolvableApiException?,
    ) {
        // With no exception there is nothing to resolve and no resolution flow starts.
        if (exception != null) {
            val launcher = fragment.resolutionLauncher
            val resolution: PendingIntent = exception.resolution
            // The exception's PendingIntent goes through the activity result launcher so the
            // system can show its resolution prompt.
            launcher.launch(IntentSenderRequest.Builder(resolution).build())
        }
    }

    private fun notifyPathFailure(
        uiError: PTRUIError,
        it: PTRListener,
    ) {
        val listener = it as? MapWidgetEventsListener
        // Listeners that are not MapWidgetEventsListener are skipped without notice.
        if (listener != null) {
            // The shared path failure error gets the given UI error attached before it is
            // delivered, so it carries the latest cause.
            val pathFailureReason = PTRError.pathFailureReason
            pathFailureReason.ptrUIError = uiError
            listener.onFailure(pathFailureReason)
        }
    }
}
