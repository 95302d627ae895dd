package com.brabevel.core.map.views

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.bluetooth.BluetoothAdapter
import android.content.DialogInterface
import android.content.Intent
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.FragmentManager
import com.google.android.gms.common.api.ResolvableApiException
import com.brabevel.MapWidgetDataManager
import com.brabevel.core.analytics.model.PTRPoiEventOrigin
import com.brabevel.core.management.PTRListener
import com.brabevel.core.management.Pointr
import com.brabevel.core.management.models.Site
import com.brabevel.core.map.handlers.MarkMyCarDetailsEventsHandler
import com.brabevel.core.map.helpers.PTRHandler
import com.brabevel.core.map.helpers.PendingTasksHandler
import com.brabevel.core.map.models.PTRBaseError
import com.brabevel.core.map.models.PTRDeepLinkAction
import com.brabevel.core.map.models.PTRError
import com.brabevel.core.map.models.PTRUIError
import com.brabevel.core.map.models.SHOW_API_STAGES
import com.brabevel.core.map.models.error.ErrorCategory
import com.brabevel.core.map.models.error.ErrorCause
import com.brabevel.core.map.models.error.ErrorInfo
import com.brabevel.core.map.models.error.ErrorIntent
import com.brabevel.core.map.models.events_listeners.MapWidgetEventsListener
import com.brabevel.core.map.models.events_listeners.MarkMyCarDetailsEvent
import com.brabevel.core.map.views.helper_views.PTRFragment
import com.brabevel.core.map.views.info.FullScreenWebViewDialog
import com.brabevel.core.map.views.pathfinding.MarkMyCarBottomSheet
import com.brabevel.core.map.views.search.SearchFragment
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.pathfinding.session.PathSession
import com.brabevel.core.poi.models.Poi
import com.brabevel.core.util.PointrExecutor
import com.brabevel.core.util.extensions.ptrOpenLocationSettings
import java.util.concurrent.ExecutorService

class PTRMapWidgetFragment : PTRFragment() {

    private var pendingAction:                                 (() -> Unit)?         = null

    private var userInteractionOccurred2 = false

    private var deepLinkAction:                  PTRDeepLinkAction? = null

    private var dialog:                                       Dialog?               = null

    private var webViewDialog:                       FullScreenWebViewDialog? = null

    private var searchFragment:                               SearchFragment?       = null

    private val fragmentTag:                                   String                = ""

    private val secondaryPendingTasks                          = PendingTasksHandler()

    private val executorService:         ExecutorService?      = null

    internal val backgroundHandler                            = PTRHandler()
    internal val animationHandler                             = PTRHandler()
    internal val locationHandler                              = PTRHandler()
    internal val errorHandler                                 = PTRHandler()
    internal val pathHandler                                  = PTRHandler()

    private val uiExecutor:                 PointrExecutor? = null

    private val deferredTasks                                  = PendingTasksHandler()

    private lateinit var ptrMapWidgetDataManager:                MapWidgetDataManager

    internal var animationType:                   PTRMapAnimationType? = null

    /**
     * Both branches of this callback drain secondaryPendingTasks, so every queued operation is
     * released once the GPS resolution dialog returns OK or canceled. A result code other than
     * these two leaves the queue untouched.
     */
    private val resolutionLauncher: ActivityResultLauncher<IntentSenderRequest> =
        registerForActivityResult(ActivityResultContracts.StartIntentSenderForResult()) {

            val pointr = getPointr()

            val permissionManager = pointr?.permissionManager
            // Location counts as available if either the precise (always or while-in-use) or the
            // approximate grant is present. A null Pointr or permission manager makes this false.
            val hasLocation = permissionManager?.hasLocationPermissionAlwaysOrWhileInUse == true
                    || permissionManager?.hasLocationPermissionNotPrecise == true

            when (it.resultCode) {
                Activity.RESULT_OK -> {
                    Plog.info(ErrorCategory.PermissionFailure, ErrorCause.PermissionNeededToEnableGPS,
                        ErrorInfo(infoMessage = "User has enabled the gps"))
                    // Even when the user enables GPS, queued tasks receive an error unless some
                    // location permission is already granted. Turning on the device setting alone
                    // is not enough.
                    if (hasLocation) {
                        secondaryPendingTasks.runPendingOperations()
                    } else {
                        secondaryPendingTasks.runPendingOperations(
                            PTRBaseError(message = "Display location permission denied")
                        )
                    }
                }

                Activity.RESULT_CANCELED -> {
                    Plog.info(ErrorCategory.PermissionFailure, ErrorCause.PermissionNeededToEnableGPS,
                        ErrorInfo(infoMessage = "User refused to enable the gps"))
                    // On cancel the queued tasks are run with an error rather than dropped, so
                    // each caller still gets its completion with a failure.
                    secondaryPendingTasks.runPendingOperations(
                        PTRBaseError(message = "GPS Device setting disabled")
                    )
                }
            }
        }

    /**
     * Whatever the user chooses in the Bluetooth enable prompt, the pending operations are run
     * without an error; see onBluetoothResult.
     */
    private val bluetoothEnableLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            onBluetoothResult(this, result)
        }

    private fun ignoreResult(s: String?) {
    }

    fun showLevel(
        siteInternalIdentifier: Int,
        buildingInternalIdentifier: Int,
        levelIndex: Int,
        animationType: PTRMapAnimationType = PTRMapAnimationType.standard,
        shouldZoomToLevel: Boolean = true,
        onComplete: (String?) -> Unit
    ) {
        val fragment = this

        // The pending block reloads the site by internal id. It is passed to onLevelLoaded, which
        // decides whether to run it.
        val pendingTaskBlock = {
            fragment.showSiteByIdDeferred(fragment, siteInternalIdentifier, animationType, onComplete)
        }

        // animationType is stored on the fragment before the lookup starts, so the asynchronous
        // callback and any deferred task see this call's value.
        fragment.animationType = animationType

        fragment.advertise {
            onShowLevelByIdStarted(it)
        }

        // The lookup is asynchronous. The result and any error are handed to onLevelLoaded
        // together with the retry block.
        ptrMapWidgetDataManager.findLevelByInternalIds(
            siteInternalIdentifier,
            buildingInternalIdentifier,
            levelIndex
        ) { level, building, site, error ->
            fragment.onLevelLoaded(
                fragment = fragment,
                onComplete = onComplete,
                animationType = animationType,
                shouldZoomToLevel = shouldZoomToLevel,
                pendingTaskBlock = pendingTaskBlock,
                level = level,
                building = building,
                site = site,
                error = error
            )
        }
    }

    fun showPoiCategory(
        siteInternalIdentifier: Int,
        animationType: PTRMapAnimationType = PTRMapAnimationType.standard,
        categoryName: String,
        onComplete: (String?) -> Unit
    ) {
        val fragment = this

        fragment.animationType = animationType

        // Unlike the other show calls, this one advertises no start event and builds no pending
        // block.
        fragment.ptrMapWidgetDataManager.findPoiCategoryBySiteId(
            siteInternalId = siteInternalIdentifier,
            poiCategoryExternalId = categoryName
        ) { site, poiCategory, error ->
            fragment.onCategoryIndexed(
                fragment = fragment,
                onComplete = onComplete,
                animationType = animationType,
                siteInternalIdentifier = siteInternalIdentifier,
                site = site,
                poiCategory = poiCategory,
                error = error
            )
        }
    }

    fun showPoiDetails(
        siteInternalIdentifier: Int,
        poiInternalIdentifier: String,
        animationType: PTRMapAnimationType = PTRMapAnimationType.standard,
        onComplete: ((String?) -> Unit)? = null
    ) {
        // This overload forwards to the full variant with PTRPoiEventOrigin.Unknown as the origin.
        showPoiDetails(siteInternalIdentifier, poiInternalIdentifier, animationType,
            onComplete, PTRPoiEventOrigin.Unknown)
    }

    private fun notifyDidStartLoading(it: PTRListener) {
        (it as? MapWidgetEventsListener)?.onDidStartLoading()
    }

    fun showBuilding(
        siteExternalIdentifier: String,
        buildingExternalIdentifier: String,
        animationType: PTRMapAnimationType = PTRMapAnimationType.standard,
        onComplete: (String?) -> Unit
    ) {
        val fragment = this

        val pendingTaskBlock = {
            fragment.showSiteDeferred(fragment, siteExternalIdentifier, animationType, onComplete)
        }

        fragment.animationType = animationType

        fragment.advertise {
            onShowBuildingStarted(it)
        }

        ptrMapWidgetDataManager.findBuildingByExternalId(
            siteExternalId = siteExternalIdentifier,
            buildingExternalId = buildingExternalIdentifier
        ) { building, site, error ->
            fragment.onBuildingTilesLoaded(
                fragment = fragment,
                onComplete = onComplete,
                animationType = animationType,
                pendingTaskBlock = pendingTaskBlock,
                building = building,
                site = site,
                error = error
            )
        }
    }

    private fun ignoreCompletion(s: String?) {
    }

    /**
    * Select the given POI on the map.
    */
    fun showPoiDetails(
        siteInternalIdentifier: Int,
        poiInternalIdentifier: String,
        animationType: PTRMapAnimationType = PTRMapAnimationType.standard,
        onComplete: ((String?) -> Unit)? = null,
        origin: PTRPoiEventOrigin = PTRPoiEventOrigin.Unknown
    ) {
        val fragment = this

        // The retry block re-shows the site by its internal id on the UI thread; the POI is
        // resolved in onPoiFetchedWithOrigin.
        val pendingTaskBlock = {
            fragment.showPoiOnUiThread(
                fragment = fragment,
                siteInternalIdentifier = siteInternalIdentifier,
                animationType = animationType,
                onComplete = onComplete
            )
        }

        fragment.animationType = animationType

        fragment.advertise {
            onShowPoiDetailsByIdStarted(it)
        }

        // The site is loaded first, and the POI is looked up by identifier only after the site
        // load completes.
        fragment.ptrMapWidgetDataManager.loadSiteById(siteInternalIdentifier) { loadedSite, error ->
            fragment.onPoiFetchedWithOrigin(
                fragment = fragment,
                onComplete = onComplete,
                siteInternalIdentifier = siteInternalIdentifier,
                poiInternalIdentifier = poiInternalIdentifier,
                pendingTaskBlock = pendingTaskBlock,
                animationType = animationType,
                origin = origin,
                loadedSite = loadedSite,
                error = error
            )
        }
    }

    private fun logMarkMyCarConfirmed() {
        Plog.v("Marking my car confirmed")
    }

    /**
     * Displays the given pathSession.
     */
    fun showPathFinding(
        pathSession: PathSession,
        animationType: PTRMapAnimationType = PTRMapAnimationType.standard,
        onComplete: ((String?) -> Unit)? = null
    ) {
        val fragment = this

        val pendingTaskBlock = {
            fragment.onPathSessionReady(pathSession, fragment, animationType, onComplete)
        }

        fragment.animationType = animationType

        fragment.advertise {
            onShowPathFindingStarted(it)
        }

        // Path display is queued behind secondaryPendingTasks. It runs only when those tasks are
        // released, for example after a GPS or Bluetooth resolution.
        fragment.secondaryPendingTasks.handle {
            fragment.showPathSession(fragment, pathSession, animationType, onComplete, pendingTaskBlock)
        }
    }

    private fun ignoreMessage(s: String?) {
    }

    fun showLevel(
        siteExternalIdentifier: String,
        buildingExternalIdentifier: String,
        levelIndex: Int,
        animationType: PTRMapAnimationType = PTRMapAnimationType.standard,
        shouldZoomToLevel: Boolean = true,
        onComplete: (String?) -> Unit
    ) {
        val fragment = this

        // The retry block re-shows the whole site by external id rather than this specific level.
        val pendingTaskBlock = {
            fragment.showSiteByExternalIdDeferred(
                fragment = fragment,
                id = siteExternalIdentifier,
                animationType = animationType,
                onComplete = onComplete
            )
        }

        fragment.animationType = animationType

        fragment.advertise {
            onShowLevelByExternalIdStarted(it)
        }

        // levelIndex is passed as levelExternalId, so the integer index serves as the level's
        // external key.
        fragment.ptrMapWidgetDataManager.findLevelByExternalIds(
            siteExternalId = siteExternalIdentifier,
            buildingExternalId = buildingExternalIdentifier,
            levelExternalId = levelIndex
        ) { level, building, site, error ->
            fragment.onLevelShownForPoint(
                fragment = fragment,
                onComplete = onComplete,
                animationType = animationType,
                shouldZoomToLevel = shouldZoomToLevel,
                pendingTaskBlock = pendingTaskBlock,
                level = level,
                building = building,
                site = site,
                error = error
            )
        }
    }

    fun showSite(
        siteExternalIdentifier: String,
        animationType: PTRMapAnimationType = PTRMapAnimationType.standard,
        onComplete: (String?) -> Unit
    ) {
        val fragment = this

        // The retry block for a failed site load repeats the external-id site show.
        val pendingTaskBlock: () -> Unit = {
            fragment.retryShowSiteByExternalId(fragment, siteExternalIdentifier, animationType, onComplete)
        }

        fragment.animationType = animationType

        fragment.advertise {
            onShowSiteByExternalIdStarted(it)
        }

        fragment.ptrMapWidgetDataManager.loadSiteByExternalId(siteExternalIdentifier) { loadedSite, error ->
            fragment.onSiteLoadResult(
                fragment = fragment,
                onComplete = onComplete,
                animationType = animationType,
                pendingTaskBlock = pendingTaskBlock,
                loadedSite = loadedSite,
                error = error
            )
        }
    }

    private fun retryShowSite(
        fragment: PTRMapWidgetFragment,
        site: Site,
        animationType: PTRMapAnimationType,
        onComplete: (String?) -> Unit
    ) {
        fragment.showSite(site, animationType, onComplete)
    }

    private fun notifyDidEndLoading(it: PTRListener) {
        (it as? MapWidgetEventsListener)?.onDidEndLoading(null)
    }

    private fun completeWithNull(onComplete: (String?) -> Unit) {
        onComplete.invoke(null)
    }

    /**
     * Resolve bluetooth dependency.
     *
     * @param e exception, if we have one.
     */
    private fun resolveBluetooth(e: ResolvableApiException?) {
        // A resolvable exception takes priority. Its resolution intent is shown through
        // resolutionLauncher, and that callback drains the queue later.
        e?.let {
            val resolution = e.resolution
            val request =
                IntentSenderRequest.Builder(resolution)
                    .build()
            resolutionLauncher.launch(request)
        } ?: run {
            // The system enable request is shown only when the Bluetooth permission is held but
            // the adapter is off. In every other case, including a null Pointr, the queue is
            // drained at once so waiting tasks are never stranded.
            if (getPointr()?.permissionManager?.hasBluetoothPermission == true
                && getPointr()?.permissionManager?.isBluetoothServicesEnabled == false) {
                val enableBtIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
                bluetoothEnableLauncher.launch(enableBtIntent)
            } else {
                secondaryPendingTasks.runPendingOperations()
            }
        }
    }

    /**
    * Select the given POI on the map.
    */
    fun showPoiDetails(
        siteExternalIdentifier: String,
        poiExternalIdentifier: String,
        animationType: PTRMapAnimationType = PTRMapAnimationType.standard,
        onComplete: ((String?) -> Unit)? = null
    ) {
        val fragment = this

        // The retry block shows the site by external id. A null onComplete becomes a no-op.
        val pendingTaskBlock = {
            fragment.onPoiDetailsLoaded(
                fragment = fragment,
                siteExternalIdentifier = siteExternalIdentifier,
                animationType = animationType,
                onComplete = onComplete
            )
        }

        fragment.animationType = animationType

        fragment.advertise {
            onShowPoiDetailsByExternalIdStarted(it)
        }

        // The site is loaded by external id, and the POI is resolved afterwards in
        // onPoiFetchedDefault.
        fragment.ptrMapWidgetDataManager.loadSiteByExternalId(siteExternalIdentifier) { loadedSite, error ->
            fragment.onPoiFetchedDefault(
                fragment = fragment,
                onComplete = onComplete,
                animationType = animationType,
                pendingTaskBlock = pendingTaskBlock,
                siteExternalIdentifier = siteExternalIdentifier,
                poiExternalIdentifier = poiExternalIdentifier,
                loadedSite = loadedSite,
                error = error
            )
        }
    }

    private fun showSiteByIdDeferred(
        fragment: PTRMapWidgetFragment,
        id: Int,
        animationType: PTRMapAnimationType,
        onComplete: (String?) -> Unit
    ) {
        fragment.showSite(id, animationType, onComplete)
    }

    private fun onPoiDetailsLoaded(
        fragment: PTRMapWidgetFragment,
        siteExternalIdentifier: String,
        animationType: PTRMapAnimationType,
        onComplete: ((String?) -> Unit)?
    ) {
        // showSite requires a non-null callback, so a missing onComplete is replaced with an empty
        // lambda.
        fragment.showSite(siteExternalIdentifier, animationType, onComplete ?: {})
    }

    /**
     * Opens the location settings when only approximate location permission is granted.
     */
    private fun ensureLocationSettings(fragment: PTRMapWidgetFragment) {
        // This is true only when the precise grant is explicitly false and the approximate grant
        // is true. A null Pointr yields false and nothing is opened.
        val hasOnlyApproximateLocation =
            fragment.getPointr()?.permissionManager?.hasLocationPermissionAlwaysOrWhileInUse == false
                    && fragment.getPointr()?.permissionManager?.hasLocationPermissionNotPrecise == true
        if (hasOnlyApproximateLocation) {
            // requireActivity throws if the fragment is not attached at this point.
            fragment.requireActivity().ptrOpenLocationSettings()
        }
    }

    private fun handlePoiError(
        onComplete: ((String?) -> Unit)?,
        fragment: PTRMapWidgetFragment,
        retryAction: (() -> Unit)?,
        e: PTRBaseError?
    ) {
        // A non-null error is wrapped as PTRError.NoPoi with a retry hook and goes to handleError,
        // so onPoiShown is advertised only on success.
        if (e != null) {
            val ptrError = PTRError.NoPoi
            ptrError.setPtrUIError(
                PTRUIError(causedBy = e.cause)
                    .apply {
                        errorIntent = ErrorIntent.SHOW_POI
                        setAsShowApiError(SHOW_API_STAGES.Poi, retryAction)
                    }
            )
            // A null onComplete is replaced with a no-op because handleError requires a non-null
            // callback.
            fragment.handleError(ptrError, onComplete ?: {})
        } else {
            onComplete?.invoke(null)
            fragment.advertise {
                onPoiShown(it)
            }
        }
    }

    private fun handlePathFindingError(
        onComplete: ((String?) -> Unit)?,
        fragment: PTRMapWidgetFragment,
        retryAction: () -> Unit,
        e: PTRBaseError?
    ) {
        // This mirrors handlePoiError but reports PTRError.NoPath and advertises onPathShown only
        // on success.
        if (e != null) {
            val ptrError = PTRError.NoPath
            ptrError.setPtrUIError(
                PTRUIError(causedBy = e.cause)
                    .apply {
                        errorIntent = ErrorIntent.SHOW_PATH_FINDING
                        setAsPathFindingError(retryAction)
                    }
            )
            fragment.handleError(ptrError, onComplete ?: {})
        } else {
            onComplete?.invoke(null)
            fragment.advertise {
                onPathShown(it)
            }
        }
    }

    @SuppressLint("CommitTransaction")
    fun show(
        fragmentManager: FragmentManager,
        container: Int,
        highlightPoi: Poi,
    ): PTRMapWidgetFragment {

        // Without a Pointr instance the fragment is returned without being attached, so none of
        // the transactions below run.
        if (getPointr() == null) {
            Plog.w(
                ErrorCategory.PointrFailure,
                ErrorCause.PointrFailedToStart
            )
            return this
        }

        // A Pointr that is OFF is only logged. The fragment is still attached and the POI request
        // still proceeds.
        if (getPointr()?.state == Pointr.State.OFF) {
            Plog.w(
                ErrorCategory.PointrFailure, ErrorCause.PointrNotRunning,
            )
        }

        // Any progress fragment and any earlier map widget under the same tag are removed first,
        // so only one widget stays in the container.
        val progressFragment =
            fragmentManager.findFragmentByTag("PTR_Progress_Fragment_Tag")
        progressFragment?.let {
            // commitAllowingStateLoss lets this run after the host has saved its state, at the
            // cost of the change being lost if state is restored.
            fragmentManager.beginTransaction()
                .remove(it)
                .commitAllowingStateLoss()
        }

        val fragment = fragmentManager.findFragmentByTag("NewMapWidgetFragment_tag")
        fragment?.let {
            fragmentManager.beginTransaction()
                .remove(it)
                .commitAllowingStateLoss()
        }

        // Call replace on the container
        fragmentManager.beginTransaction()
            .replace(container, this, "NewMapWidgetFragment_tag")
            .commitAllowingStateLoss()

        // showPoiDetails is called right after the commit without waiting for the transaction to
        // be applied.
        showPoiDetails(highlightPoi)

        return this
    }

    private fun notifyDidEndLoadingIfMapEvents(it: PTRListener) {
        (it as? MapWidgetEventsListener)?.onDidEndLoading(null)
    }

    private fun ignoreText(s: String?) {
    }

    private fun handleSearchResult(onComplete: (PTRBaseError?) -> Unit, e: PTRBaseError?) {
        onComplete.invoke(e)
    }

    private fun handleNullResult(function: ((String?) -> Unit)?) {
        function?.invoke(null)
    }

    private fun showSiteWithFallback(
        fragment: PTRMapWidgetFragment,
        i: Int,
        animationType: PTRMapAnimationType,
        function: ((String?) -> Unit)?
    ) {
        fragment.showSite(i, animationType, function ?: {})
    }

    /**
     * The dialog is dismissed before the optional action runs, so the action never executes with
     * the dialog still visible.
     */
    private fun dismissAndRun(function: (() -> Unit)?, di: DialogInterface, i: Int) {
        di.dismiss()
        function?.invoke()
    }

    private fun notifyMarkMyCarClosed(markMyCarSheet: MarkMyCarBottomSheet, it: PTRListener) {
        (it as? MarkMyCarDetailsEventsHandler)?.onMarkMyCarDetailsEvent(markMyCarSheet, MarkMyCarDetailsEvent.Close)
    }

    /**
     * The result code is ignored. Pending operations always run without an error after the
     * Bluetooth prompt closes.
     */
    private fun onBluetoothResult(fragment: PTRMapWidgetFragment, result: ActivityResult) {
        fragment.secondaryPendingTasks.runPendingOperations()
    }

}
