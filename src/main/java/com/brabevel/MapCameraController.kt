/*
 * Runs all map camera movement through one FIFO queue of PTRCameraUpdateRequest objects, which a
 * background loop drains one entry per tick on the UI thread. Methods such as easeToLocation,
 * queueCameraUpdate, animateToBounds and queueZoom build a request and enqueue it.
 * processNextCameraUpdate later hands each request to MapLibreMap as an ease, move, animate or
 * timed fly-over call. While the fragment's tracking worker is active, each tick may also build a
 * Tracking request from the device location and heading, which replaces any queued Tracking
 * request. Path tracking adds framing, zoom and a turn-back toast, all driven by shared off-path
 * state. start must receive the fragment before anything is dispatched, and stop ends the loop and
 * drops the queue.
 */
package com.brabevel

import android.os.Handler
import android.os.Looper
import android.view.View
import com.brabevel.core.geometry.GeoPoint
import com.brabevel.core.management.Pointr
import com.brabevel.core.map.helpers.PTRCameraUpdate
import com.brabevel.core.map.helpers.PTRCameraUpdateRequest
import com.brabevel.core.map.models.CameraRequestType
import com.brabevel.core.map.models.MapTrackingMode
import com.brabevel.core.map.models.PTRBaseError
import com.brabevel.core.map.models.ToastMessageModel
import com.brabevel.core.map.models.error.ErrorCategory
import com.brabevel.core.map.models.error.ErrorCause
import com.brabevel.core.map.views.PTRMapAnimationType
import com.brabevel.core.map.views.PTRMapFragment
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.positioning.model.BoundingBox
import com.brabevel.core.positioning.model.LocationAware
import com.brabevel.core.positioning.model.PositioningTypes
import com.brabevel.core.util.PointrExecutor
import com.brabevel.core.util.Utils
import java.lang.ref.WeakReference
import java.util.Collections
import java.util.LinkedList
import java.util.concurrent.FutureTask
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.abs
import kotlin.math.min
import kotlin.math.pow
import org.maplibre.android.camera.CameraPosition
import org.maplibre.android.camera.CameraUpdateFactory
import org.maplibre.android.geometry.LatLng
import org.maplibre.android.geometry.LatLngBounds
import org.maplibre.android.maps.MapLibreMap

/**
 * Controls all map camera movement including tracking mode.
 * It needs to be safe such that the animation commands are issued on the correct UI thread
 * so does the handling of callbacks.
 */
internal object MapCameraController {
    /**
     * Busy flag for the map camera; stop() resets it to false.
     */
    val cameraBusy = AtomicBoolean(false)
    /**
     * Weak link to the fragment, set by start(). Every lookup of the map, path, widget and
     * tracking mode goes through it and falls back to null or a default once the fragment is
     * collected.
     */
    private var mapFragmentRef: WeakReference<PTRMapFragment>? = null
    /**
     * Tilt captured by animateToPathTracking from lastCameraPosition and replayed by
     * animateTiltReset.
     */
    private var tiltAngle = 0.0
    /**
     * Written only through setLastCameraPosition; animateToPathTracking reads it to remember the
     * tilt from before tracking.
     */
    private var lastCameraPosition : CameraPosition? = null
    /**
     * Milliseconds compared against System.currentTimeMillis() in updateCameraForPath. While it is
     * non-null, createTrackingRequest asks for an update on every tick, and an off-path zoom
     * change waits until 5000 ms have passed since it.
     */
    private var lastUpdateTime: Long? = null
    /**
     * Toast currently recorded for turning back; null means none, which both showTurnBackToast and
     * the toast hysteresis in updateCameraForPath rely on.
     */
    private var turnBackToast: ToastMessageModel? = null
    /**
     * Result of the last off-path check. Once true, it stays true until the user is within 75% of
     * the distance threshold.
     */
    private var wasOffPath = false
    /**
     * Indoor flag of the path seen on the previous path update. Null forces the default zoom and
     * tilt on the next on-path update, and stop() sets it back to null.
     */
    private var lastPathIndoor: Boolean? = null
    /**
     * Bottom margin used when the last tracking request was built; a different current margin
     * forces a new request.
     */
    private var lastBottomMargin = 0


    /**
     * Supplies the background thread for the loop and posts work to the UI thread.
     */
    private val executor = PointrExecutor(MapCameraController::class.java.toString())

    /**
     * Requests are added at the tail, and processNextCameraUpdate removes one from the head per
     * tick. Iteration must hold the list's lock, as processNextCameraUpdate does.
     */
    private var cameraUpdateRequests: MutableList<PTRCameraUpdateRequest> = Collections.synchronizedList(LinkedList())
    /**
     * Checked at the top of each loop iteration; stop() sets it and start() clears it.
     */
    private val stopped = AtomicBoolean(false)
    /**
     * Camera bearing recorded when the last tracking request was built, or -1.0 before the first
     * one. Heading changes are measured against it.
     */
    private var lastBearing: Double = -1.0

    /**
     * Re-reads the global configuration on each call, so changed thresholds apply on the next
     * tick. Every caller supplies its own default when any link is null.
     */
    private fun userInterfaceConfig() =
        Pointr.getPointr()?.configurationManager?.globalConfiguration?.userInterfaceConfiguration

    // WeakReference to the map in the MapFragment
    @JvmStatic
    fun getMapReference() : WeakReference<MapLibreMap>? {
        // Returns null if start has not run or the fragment was collected.
        var fragment = mapFragmentRef?.get() ?: return null
        return (fragment.mapBoxMap)
    }

    /**
     * Requests run in the order added, except that a newly built Tracking request replaces queued
     * Tracking ones.
     */
    private fun enqueueRequest(request: PTRCameraUpdateRequest) {
        cameraUpdateRequests.add(request)
    }


    /**
     * Turns a camera callback string into the public result. A non-null message is logged and
     * reported as a PTRBaseError with MaplibreCameraError; null means success and passes null.
     */
    private fun onCameraUpdateComplete(onComplete: (Any?) -> Unit, errorMessage: String?) {
        if (errorMessage != null) {
            Plog.e("Unable to complete camera update: $errorMessage")
            Plog.e(ErrorCategory.MaplibreFailure, ErrorCause.MaplibreCameraError)
            onComplete(PTRBaseError(ErrorCause.MaplibreCameraError))
        } else
            onComplete(null)

    }

    @JvmStatic
    fun getMapFragmentReference(): WeakReference<PTRMapFragment>? = mapFragmentRef

    @JvmStatic
    fun setLastCameraPosition(position: CameraPosition?) {
        lastCameraPosition = position
    }

    fun setLastUpdateTime(time: Long?) {
        // The timestamp is only written while the user is off path. Clearing it with null is
        // always applied.
        if (!wasOffPath && time != null)
            return
        lastUpdateTime = time
    }


    /**
     * Animates back to the tilt that animateToPathTracking saved, with zero padding, then removes
     * any turn-back toast. Before animateToPathTracking has run, tiltAngle is 0.0.
     */
    fun animateTiltReset() {
                val cameraUpdate =
                    PTRCameraUpdate(tilt = tiltAngle, padding = doubleArrayOf(0.0, 0.0, 0.0, 0.0))
                val cameraUpdateRequest = PTRCameraUpdateRequest(cameraUpdate, CameraRequestType.Animate, ::ignoreCameraCancelled)
                enqueueRequest(cameraUpdateRequest)
        dismissTurnBackToast()
    }

    /**
     * Saves the current tilt for animateTiltReset and clears the off-path timestamp. It then
     * queues an animation to the path-tracking tilt (45 by default) and path zoom (18 by default).
     * The saved tilt is 0.0 when no camera position was recorded.
     */
    fun animateToPathTracking(){
                val currentTiltAngle = lastCameraPosition?.tilt ?: 0.0
                tiltAngle = currentTiltAngle
                setLastUpdateTime(null)
                val mapFragment = mapFragmentRef?.get()

                val currentZoomLevel = PTRMapFragment.defaultLocationZoomLevelForPath ?: 18.0
                val cameraUpdate = PTRCameraUpdate(tilt = userInterfaceConfig()?.pathTrackingTiltAngleInDegrees?.toDouble() ?: 45.0, zoom = currentZoomLevel)
                enqueueRequest(PTRCameraUpdateRequest(cameraUpdate, CameraRequestType.Animate, ::ignoreCameraResult))

    }


    /**
     * Falls back to NO_TRACKING without a fragment, which turns off bearing and path handling in
     * createTrackingRequest.
     */
    private fun currentTrackingMode() = mapFragmentRef?.get()?.currentTrackingMode ?: MapTrackingMode.NO_TRACKING

    /**
     * Prefers the live camera zoom, then the fragment's default location zoom, then 18.0.
     */
    private fun currentOrDefaultZoom() = getMapReference()?.get()?.cameraPosition?.zoom ?: mapFragmentRef?.get()?.defaultLocationZoomLevel ?: 18.0

    /**
     * This function will create a camera request based on current tracking settings - location,
     * bearing, and tilt. It returns null when no camera update is needed. The code uses these filters:
     * - Rotational threshold. Bearing update is skipped if heading delta is below
     * this value.
     * - Spatial threshold. Distance in meters between device location and camera target,
     * scaled by the zoom level.
     * - Bottom margin change or a pending off-path zoom update.
     */
    private fun createTrackingRequest(): PTRCameraUpdateRequest? {
        // If the map, camera position, device location, target or calculated location is missing,
        // the result is null, so that tick only dispatches queued requests.
        var safeMapBoxMap = getMapReference()?.get() ?: return null
        val currentCameraPosition = safeMapBoxMap.cameraPosition ?: return null
        val currentUserLocation = safeMapBoxMap.locationComponent?.lastKnownLocation ?: return null
        val currentTarget = currentCameraPosition.target ?: return null
        val calculatedLatLon = Pointr.getPointr()?.positionManager?.currentCalculatedLocation ?: return null
        var needUpdate = false
        if (calculatedLatLon.isGeoValid) {
            // location update is needed if distance between device location
            // and camera target exceeds a threshold scaled by the zoom level
            val mbLocationLatLon = LatLng(currentUserLocation.latitude, currentUserLocation.longitude)
            // Example: at zoom 18 with tracking zoom 18 the ratio is 1, so 1.5 m is subtracted. At
            // zoom 20 the squared ratio is 1.235, giving 1.21 m, and at zoom 17 the amount is 1.68
            // m. Zooming in therefore lets smaller moves trigger an update.
            val distanceInMeters = mbLocationLatLon.distanceTo(currentTarget).let {
                // adjust distance relative to tracking zoom level
                val currentZoomLevel = currentOrDefaultZoom()
                val trackingZoomLevel = mapFragmentRef?.get()?.defaultLocationZoomLevel ?: 18.0
                // threshold of 1.5m scaled by the ratio of current to tracking zoom level
                val adjustment = 1.5 / (currentZoomLevel / trackingZoomLevel).pow(2.0)
                it - adjustment
            }
            // True only when the device is farther from the camera target than the adjusted
            // threshold.
            val spatialTrackingNeeded = distanceInMeters > 0

            var currentMode = currentTrackingMode()
            val isPathTrackingOn = (currentMode == MapTrackingMode.PATH_TRACKING || currentMode == MapTrackingMode.OUTDOOR_PATH_TRACKING)
            // Bearing follows the heading only in rotation tracking and in both path tracking
            // modes.
            val bearingTrackingNeeded = currentMode == MapTrackingMode.LOCATION_TRACKING_WITH_ROTATION || isPathTrackingOn
            // heading converted to map bearing when bearing tracking is on
            val heading = if (bearingTrackingNeeded)
                Utils.mapAngleFromSDKToMaplibre(calculatedLatLon.heading)
            else -1.0
            // When bearing tracking is off, heading is -1.0 and this delta has no effect, because
            // rotationalTrackingNeeded is then false.
            val deltaInRotation = abs(Utils.getAngleChangeInDegrees(lastBearing, heading.toDouble()))

            needUpdate = spatialTrackingNeeded
            // Requires a valid raw heading and a change from lastBearing above the configured
            // threshold, which is 10 degrees by default.
            val rotationalTrackingNeeded = (bearingTrackingNeeded && calculatedLatLon.heading != PositioningTypes.INVALID_FLOAT
                    && deltaInRotation > (userInterfaceConfig()?.rotationalTrackingCameraAngleThreshold ?: 10.0f))
            if (rotationalTrackingNeeded)
                needUpdate = true

            // lets update camera for bottom margin change or a pending off-path zoom update
            val currentBottomMargin = mapFragmentRef?.get()?.bottomMargin ?: 0
            // A pending lastUpdateTime forces an update on every tick, so the delayed off-path
            // zoom in updateCameraForPath can take effect.
            if (currentBottomMargin != lastBottomMargin || lastUpdateTime != null)
                needUpdate = true

            if (!needUpdate)
                return null

            // Stores the camera's current bearing, not the new heading, as the reference for the
            // next rotation check.
            lastBearing = currentCameraPosition.bearing
            // The target is the map's last known device location, while validity and heading come
            // from the position manager's calculated location.
            val cameraUpdate = PTRCameraUpdate(target = mbLocationLatLon)
            if (rotationalTrackingNeeded) {
                cameraUpdate.bearing = heading
            }
            // Path tracking may further change tilt, zoom and padding on this same update object.
            if (isPathTrackingOn) {
                updateCameraForPath(cameraUpdate, mbLocationLatLon, calculatedLatLon.heading.toDouble(), heading)
            }

            lastBottomMargin = mapFragmentRef?.get()?.bottomMargin ?: 0
            // Tracking requests complete into a no-op, so the cancellation message from
            // processNextCameraUpdate is dropped.
            return PTRCameraUpdateRequest(cameraUpdate, CameraRequestType.Tracking, ::ignoreCameraCancel)
        }
        return null
    }

    /**
     * Cleared requests are dropped without calling their onComplete. The background loop exits at
     * its next check of stopped, after the current sleep.
     */
    fun stop() {
        stopped.set(true)
        cameraUpdateRequests.clear()
        cameraBusy.set(false)
        lastPathIndoor = null
    }

    /**
     * Each call launches a loop on the background thread. The fragment reference is stored before
     * the loop starts, so the first tick can read it.
     */
    fun start(mapFragment: WeakReference<PTRMapFragment>) {
        mapFragmentRef = mapFragment
        stopped.set(false)
        executor.runOnBackground {
            runCameraLoop()
        }
    }

    //Add the request to the queue
    fun easeToLocation(location: GeoPoint, zoomLevel: Double?, padding: DoubleArray, onComplete: (Any?) -> Unit) {
        val latLng = LatLng(location.lat, location.lon)
        val cameraUpdate = PTRCameraUpdate(target = latLng)
        cameraUpdate.padding = padding
        zoomLevel?.let {
            cameraUpdate.zoom = it
        }
        // Ease requests pass the raw callback value to onComplete, unlike queueCameraUpdate, which
        // wraps it.
        val cameraRequest = PTRCameraUpdateRequest(cameraUpdate, CameraRequestType.Ease, onComplete)
        enqueueRequest(cameraRequest)
    }

    /**
     * No-op completion for Tracking requests built by createTrackingRequest.
     */
    private fun ignoreCameraCancel(errorMessage: String?) {}

    private fun runCameraLoop() {
        runTrackingLoop()
    }

    /**
     * Each tick blocks this background thread until the UI-thread work finishes, then sleeps 500
     * ms. At most one queued request is dispatched about every half second plus the UI time.
     */
    private fun runTrackingLoop() {
        while (!stopped.get()) {
            val future = FutureTask { processNextCameraUpdate() }
            // run camera commands on the UI thread
            executor.runOnUiThread(future)
            // wait finish
            future.get()
            // wait to avoid spinning
            Thread.sleep(500)
        }
    }

    private fun processNextCameraUpdate() {

        // While the camera is marked busy, the tick does nothing, not even building a tracking
        // request.
        if(cameraBusy.get())
            return

        val mapFragment = mapFragmentRef?.get()
        val trackingWorker = mapFragment?.trackingModeWorker
        // Tracking requests are built only while the fragment's tracking worker reports that
        // tracking is active.
        if (trackingWorker != null && trackingWorker.isTrackingActive()) {
            // create new one
            createTrackingRequest()?.let {
                // remove previous
                var tmpList = mutableListOf<PTRCameraUpdateRequest>()
                // Holds the list lock while filtering, so enqueueRequest cannot add a request
                // between clear and addAll. Older Tracking requests receive the cancel message,
                // other types keep their order, and the new Tracking request goes last.
                synchronized(cameraUpdateRequests) {
                    for (request in cameraUpdateRequests) {
                        if (request.cameraRequestType == CameraRequestType.Tracking)
                            request.onComplete("tracking request to camera is cancelled")
                        else
                            tmpList.add(request)
                    }
                    cameraUpdateRequests.clear()
                    cameraUpdateRequests.addAll(tmpList)
                    // add new one
                    cameraUpdateRequests.add(it)
                }
            }
        }
        // Only the head request is dispatched this tick; the rest wait for later ticks.
        if (cameraUpdateRequests.isNotEmpty()) {
            val cameraUpdateRequest = cameraUpdateRequests.removeAt(0)
            val cameraMotion = cameraUpdateRequest.cameraRequestType
            val cameraUpdate = cameraUpdateRequest.cameraUpdate
            val maplibreCallback = CameraAnimationCallback(cameraUpdateRequest)
            when (cameraMotion) {
                // Tracking moves use the same ease call as Ease requests.
                CameraRequestType.Ease, CameraRequestType.Tracking ->
                    getMapReference()?.get()?.easeCamera(cameraUpdate,maplibreCallback)
                CameraRequestType.Move ->
                    getMapReference()?.get()?.moveCamera(cameraUpdate,maplibreCallback)
                CameraRequestType.Animate ->
                    getMapReference()?.get()?.animateCamera(cameraUpdate,maplibreCallback)
                CameraRequestType.FlyOver -> {
                    mapFragmentRef?.get()?.onFlyoverBegin()
                    // The duration uses whole seconds, because toInt truncates before scaling; a
                    // value of 2.7 would give 2000 ms.
                    getMapReference()?.get()?.animateCamera(cameraUpdate,PTRMapFragment.flyOverAnimationDurationInSeconds.toInt() * 1000,maplibreCallback)
                }
            }
        }
    }

    /**
     * Computes the camera position a CameraUpdate would produce without moving the camera. The
     * map's minimum zoom preference is lowered to 0.0 for the computation and restored afterwards,
     * so it does not limit the result.
     */
    fun getCameraPositionOnUiThread(
        mapboxMap: MapLibreMap
        , cameraUpdate: org.maplibre.android.camera.CameraUpdate
    ): CameraPosition? {
        val isUiThread = PointrExecutor.isUiThread()
        if (isUiThread) {
            val currentMinZoomLevel = mapboxMap.minZoomLevel
            mapboxMap.setMinZoomPreference(0.0)
            val newCameraPosition = cameraUpdate.getCameraPosition(mapboxMap)
            mapboxMap.setMinZoomPreference(currentMinZoomLevel)
            return newCameraPosition
        } else {
            // Off the UI thread, the same work is posted to the main looper while this thread
            // waits.
            val future = FutureTask {
                val currentMinZoomLevel = mapboxMap.minZoomLevel
                mapboxMap.setMinZoomPreference(0.0)
                val newCameraPosition = cameraUpdate.getCameraPosition(mapboxMap)
                mapboxMap.setMinZoomPreference(currentMinZoomLevel)
                newCameraPosition
            }
            Handler(Looper.getMainLooper()).post(future)
            try {
                // Waits at most 5 seconds; a timeout or a failure inside the task is logged and
                // null is returned.
                return future.get(5L, TimeUnit.SECONDS)
            } catch (e: Exception) {
                Plog.e("Failure in getting camera position: $e")
            }
            return null
        }
    }

    /**
     * Eases to the point through queueCameraUpdate. With animate set, zoom never goes out: current
     * 16 with default 18 gives 18, and current 19 gives 19. Without animate, zoom is -1.0, the
     * same value queueCameraUpdate uses as its zoom default.
     */
    fun animateToPoint(
        lat: Double,
        lng: Double,
        animate: Boolean = true,
        padding: DoubleArray = DoubleArray(4),
        onComplete: (Any?) -> Unit
    ) {
        val currentZoomLevel = currentOrDefaultZoom()
        val defaultZoomLevel = mapFragmentRef?.get()?.defaultLocationZoomLevel ?: 18.0
        val zoomLevelToUse = if (animate) maxOf(currentZoomLevel, defaultZoomLevel) else -1.0
        queueCameraUpdate(lat = lat,lng = lng, zoom = zoomLevelToUse, padding = padding, onComplete = onComplete)
    }

    /** Moves the camera to the point; a camera failure is reported as a MapLibre camera error. */
    fun focusOnLocation(latitude: Double, longitude: Double, animate: Boolean, completion: (PTRBaseError?) -> Unit) {
        animateToPoint(latitude, longitude, animate) { error ->
            completion(if (error != null) PTRBaseError(ErrorCause.MaplibreCameraError) else null)
        }
    }

    /** Moves the camera to the point, turning it to the bearing only when shouldRotate is set. */
    fun focusOnLocationWithOrientation(
        latitude: Double,
        longitude: Double,
        bearing: Double,
        shouldRotate: Boolean,
        completion: (PTRBaseError?) -> Unit
    ) {
        // animate is passed as true, so the zoom is always the fragment's default location zoom,
        // or 18.0 without a fragment.
        animateToLocation(latitude, longitude, if (shouldRotate) bearing else -1.0, true) { error ->
            completion(if (error != null) PTRBaseError(ErrorCause.MaplibreCameraError) else null)
        }
    }

    /**
     * Builds a PTRCameraUpdate from the given fields, using -1.0 for those not given, and queues
     * it as Animate or Ease. The target is set only when both lat and lng are non-null.
     */
    fun queueCameraUpdate(
        lat: Double? = null,
        lng: Double? = null,
        bearing: Double = -1.0,
        tilt: Double = -1.0,
        zoom: Double = -1.0,
        padding: DoubleArray? = null,
        animate: Boolean = false,
        onComplete: (Any?) -> Unit
    ) {
        val latLng = if (lat != null && lng != null) LatLng(lat, lng) else null
        val cameraUpdate = PTRCameraUpdate(bearing, latLng, tilt, zoom, padding)
        val requestType = if (animate) CameraRequestType.Animate else CameraRequestType.Ease
        // Only a String callback value counts as an error; null or any other value is reported as
        // success.
        enqueueRequest(PTRCameraUpdateRequest(cameraUpdate, requestType, {
            onCameraUpdateComplete(onComplete, it as? String)
        }))
    }

    /**
     * No-op completion for animateToPathTracking.
     */
    private fun ignoreCameraResult(errorMessage: String?) {}

    /**
     * Always queued as Animate. The animate flag only chooses the zoom: the default location zoom
     * when true, the current zoom when false.
     */
    fun animateToLocation(lat: Double,lng: Double, bearing: Double, animate: Boolean, onComplete: (Any?) -> Unit) {
        val currentZoomLevel = currentOrDefaultZoom()
        val defaultZoomLevel = mapFragmentRef?.get()?.defaultLocationZoomLevel ?: 18.0
        val zoomLevelToUse = if (animate) defaultZoomLevel else currentZoomLevel
        val cameraUpdate = PTRCameraUpdate(bearing = bearing, target = LatLng(lat, lng), zoom = zoomLevelToUse)
        enqueueRequest(PTRCameraUpdateRequest(cameraUpdate, CameraRequestType.Animate, {
            onZoomComplete(onComplete, error = it as? String)
        }))
    }

    /**
     * Takes a MapLibre CameraUpdate rather than a PTRCameraUpdate and passes the raw callback
     * value to onComplete unchanged. Without animate, it is an instant Move.
     */
    fun queueBearing(bearing: Double, animate:Boolean, onComplete: (Any?) -> Unit) {
        val cameraUpdate = CameraUpdateFactory.bearingTo(bearing)
        enqueueRequest(PTRCameraUpdateRequest(cameraUpdate, if(animate) CameraRequestType.Animate else CameraRequestType.Move, onComplete))
    }

    /**
     * Works like queueBearing, but changes only the zoom.
     */
    fun queueZoom(zoom: Double,animate:Boolean, onComplete: (Any?) -> Unit) {
        val cameraUpdate = CameraUpdateFactory.zoomTo(zoom)
        enqueueRequest(PTRCameraUpdateRequest(cameraUpdate, if(animate) CameraRequestType.Animate else CameraRequestType.Move, onComplete))
    }

    /**
     * Works like onCameraUpdateComplete, except the error text itself is not logged.
     */
    private fun onZoomComplete(onComplete: (Any?) -> Unit, error: String?) {
        if (error != null) {
            Plog.e(ErrorCategory.MaplibreFailure, ErrorCause.MaplibreCameraError)
            onComplete(PTRBaseError(ErrorCause.MaplibreCameraError))
        } else
            onComplete(null)
    }

    /**
     * First computes, through getCameraPositionOnUiThread, the zoom that fits the box with no
     * bearing, tilt or padding. It then queues a change to the box center at that zoom with the
     * requested bearing and tilt. Called off the UI thread, it can block for up to 5 seconds.
     */
    fun animateToBounds(
        boundingBox: BoundingBox,
        animationType: PTRMapAnimationType,
        bearing: Double,
        tilt: Double,
        onComplete: (Any?) -> Unit
    ) {

        val bounds = LatLngBounds.from(
            boundingBox.northLatitude,
            boundingBox.eastLongitude,
            boundingBox.southLatitude,
            boundingBox.westLongitude
        )
        val cameraUpdate = org.maplibre.android.camera.CameraUpdateFactory.newLatLngBounds(
            LatLngBounds.from(
                boundingBox.northLatitude,
                boundingBox.eastLongitude,
                boundingBox.southLatitude,
                boundingBox.westLongitude
            ),
            0.0,
            0.0,
            0
        )
        val cameraPosition =
            MapCameraController.getMapReference()?.get()
                ?.let {
                    getCameraPositionOnUiThread(
                        it,
                        cameraUpdate
                    )
                }
        // Without a map or a computed position, the zoom is -1.0, which the next line raises to
        // the minimum zoom, or 0.0 when there is no fragment.
        val currentZoomLevel = cameraPosition?.zoom ?: -1.0
        val minZoomLevel = mapFragmentRef?.get()?.minimumZoomLevel ?: 0.0
        var zoom = currentZoomLevel.coerceAtLeast(minZoomLevel)

        val center = bounds.center
        var mbCameraUpdate = PTRCameraUpdate(bearing, center, tilt, zoom)

        when (animationType) {

            // none moves instantly, and standard animates the same update.
            PTRMapAnimationType.none -> {
                enqueueRequest(
                    PTRCameraUpdateRequest(
                        mbCameraUpdate,
                        CameraRequestType.Move,
                        onComplete
                    )
                )
            }
            PTRMapAnimationType.standard -> {
                enqueueRequest(
                    PTRCameraUpdateRequest(
                        mbCameraUpdate,
                        CameraRequestType.Animate,
                        onComplete
                    )
                )
            }
            PTRMapAnimationType.flyOver -> {
                // Fly-over first jumps to 80% of the fitted zoom with bearing and tilt 0, so 17
                // becomes 13.6. Its callback then queues the timed fly-over from there.
                mbCameraUpdate = PTRCameraUpdate(0.0, bounds.center, 0.0, zoom * 0.8)
                enqueueRequest(PTRCameraUpdateRequest(mbCameraUpdate, CameraRequestType.Move, {
                    flyOverCallback(bounds, zoom, onComplete, error = it as? String)
                }))

            }
        }

    }

    /**
     * Second stage of the fly-over. An error from the first move is passed to onComplete as the
     * raw string and ends the sequence. Otherwise the final update uses the fly-over heading, the
     * configured fly-over tilt (45 by default) and the fitted zoom plus 0.1, so 17 becomes 17.1.
     */
    private fun flyOverCallback(
        bounds: LatLngBounds,
        initialZoom: Double,
        onComplete: (Any?) -> Unit,
        error: String?
    ) {
        if (error != null) {
            onComplete(error)
            return
        }
        var mbCameraUpdate = PTRCameraUpdate(
            PTRMapFragment.flyOverAnimationHeading,
            bounds.center,
            userInterfaceConfig()?.flyOverTiltAngleInDegrees?.toDouble() ?: 45.0,
            initialZoom + 0.1
        )
        val flyOverRequest =
            PTRCameraUpdateRequest(mbCameraUpdate, CameraRequestType.FlyOver, onComplete)
        // The request is queued only when the map widget's ready-task handler runs this block. If
        // the fragment, widget or handler is gone, nothing is queued.
        mapFragmentRef?.get()?.mapWidget?.get()?.obReadyTaskHandler?.handle {
            enqueueRequest(flyOverRequest)
        }
    }

    /**
     * No-op completion for animateTiltReset.
     */
    private fun ignoreCameraCancelled(errorMessage: String?) {}

    /**
     * Clears the field even when the widget is gone, so a later off-track check can show a new
     * toast.
     */
    private fun dismissTurnBackToast() {
        turnBackToast?.let {
            mapFragmentRef?.get()?.mapWidget?.get()?.dismissToastMessage(it)
            turnBackToast = null
        }
    }

    /**
     * With the default indoor threshold of 11 m, near means within 8.25 m. A missing path or
     * location counts as not near.
     */
    private fun isNearPath(): Boolean {
        val (distanceFromPath, threshold) = pathDeviation() ?: return false

        return distanceFromPath <= threshold * 0.75
    }

    /**
     * Off means beyond the full threshold, 11 m indoors or 21 m outdoors by default. Together with
     * isNearPath, this leaves a band (8.25 to 11 m indoors) where the previous state is kept.
     */
    private fun isOffPath(): Boolean {
        val (distanceFromPath, threshold) = pathDeviation() ?: return false

        return distanceFromPath > threshold
    }

    /**
     * Returns the distance from the user's calculated location to the path's first node, paired
     * with the threshold for the path type. Returns null without a fragment, path, nodes or
     * location.
     */
    private fun pathDeviation(): Pair<Double, Double>? {
        val mapFragment = mapFragmentRef?.get() ?: return null
        val path = mapFragment.currentPath ?: return null
        if (path.nodes.isEmpty())
            return null
        // This variable will hold the standard distance threshold (used to determine
        // if a user is "on the path")
        val distThreshold: Double = if (path.isIndoorPath) {
            (userInterfaceConfig()?.disconnectedIndoorPathDistanceThresholdInMeters ?: 11.0f).toDouble()
        } else {
            (userInterfaceConfig()?.disconnectedOutdoorPathDistanceThresholdInMeters ?: 21.0f).toDouble()
        }

        val basePathPoint = path.nodes[0].location.geoPoint ?: return null

        val calculatedLatLon = Pointr.getPointr()?.positionManager?.currentCalculatedLocation ?: return null

        val userMapBoxLatLon = calculatedLatLon.geoPoint ?: return null

        // This computes the distance between the first (or starting) path point and the user's current location
        val distanceFromPath = Utils.computeDistanceAndBearing(basePathPoint, userMapBoxLatLon).distance

        // This computes the absolute value of the distance between the starting point of the path & user's current location
        val abs = abs(distanceFromPath)

        return Pair(abs, distThreshold)
    }



    /**
     * Adjusts a tracking update in place for path navigation. It frames the first path node around
     * the user and picks on-path or off-path padding, zoom and tilt with hysteresis. It also shows
     * or dismisses the turn-back toast by comparing the raw heading with the path's look-ahead
     * direction; bearing is the MapLibre value.
     */
    private fun updateCameraForPath(cameraUpdate:PTRCameraUpdate, target: LatLng, heading: Double, bearing: Double) {
        val path = mapFragmentRef?.get()?.currentPath

        // Each early exit leaves the caller's target and bearing untouched and removes any
        // turn-back toast.
        if (path == null) {
            Plog.v("path is null")
            dismissTurnBackToast()
            return
        }

        val pathSession = mapFragmentRef?.get()?.currentPathSession
        if (pathSession == null) {
            Plog.v("pathSession is null")
            dismissTurnBackToast()
            return
        }

        val pathNodes = path.nodes
        if(pathNodes.isEmpty()) {
            Plog.v("path nodes is empty")
            dismissTurnBackToast()
            return
        }

        val safeMapboxMap = getMapReference()?.get() ?: run {
            Plog.v("mapboxMap is null")
            dismissTurnBackToast()
            return
        }



        val firstPathPoint = pathNodes[0] as LocationAware
        val firstPathLatLng = LatLng(
            firstPathPoint.location.lat,
            firstPathPoint.location.lon
        )
        // Mirrors the first path node through the user position, so the user lies at the middle of
        // the bounds. Example: user (10, 20) and node (10.001, 20.002) give (9.999, 19.998).
        val latitudeDifference = firstPathLatLng.latitude - target.latitude
        val longitudeDifference = firstPathLatLng.longitude - target.longitude
        val reflectedLatLng = LatLng(
            target.latitude - latitudeDifference,
            target.longitude - longitudeDifference
        )

        val latLngBounds = LatLngBounds.fromLatLngs(listOf(reflectedLatLng, firstPathLatLng))
        var destinationContainerHeight = 0
        val destinationContainer = mapFragmentRef?.get()?.mapWidget?.get()?.mapWidgetBinding?.pathFindingView?.binding?.headerView
        // The header's height counts only while the header is visible.
        if (destinationContainer != null && destinationContainer.visibility == View.VISIBLE) {
            // Use container's actual height if the container is visible
            destinationContainerHeight = destinationContainer.height
        }

        val navigationFooter = mapFragmentRef?.get()?.mapWidget?.get()?.mapWidgetBinding?.pathFindingView?.binding?.footerView
        // Bottom sheet peek height, or 0 when the footer or its behavior is missing.
        val uiElementHeightBottom = (navigationFooter?.bottomSheet?.behavior?.peekHeight ?: 0)
        val horizontalTrackingPaddingPx = Utils.dpToPx(50)
        val topPadding = horizontalTrackingPaddingPx + destinationContainerHeight
        val bottomPadding = horizontalTrackingPaddingPx + uiElementHeightBottom


        // Padding used when the user is off the path
        var paddingToUseOffPath = doubleArrayOf((horizontalTrackingPaddingPx).toDouble(), (horizontalTrackingPaddingPx + destinationContainerHeight).toDouble(), (horizontalTrackingPaddingPx).toDouble(), (horizontalTrackingPaddingPx +uiElementHeightBottom).toDouble())

        val mapView = mapFragmentRef?.get()?.mapView

        val screenHeight = mapView?.height ?: 0
        val screenWidth = mapView?.width ?: 0

        // Mixes division kinds: screenHeight / 2.0 is exact, while screenHeight / 2 and
        // screenWidth / 3 are integer divisions. Height 2000 and width 1080 give 1000.0 + 1000 -
        // 360 = 1640.
        val availableHeightAbovePath = (screenHeight / 2.0) + (screenHeight / 2) - screenWidth / ( 3)

        val topPaddingOnPath = availableHeightAbovePath - uiElementHeightBottom
        val bottomPaddingOnPath = (screenWidth / 3.0) + uiElementHeightBottom



        // Padding used when the user is on the path
        var paddingToUseOnPath = doubleArrayOf(
            0.0, // Left padding
            topPaddingOnPath, // Top padding
            0.0, // Right padding
            bottomPaddingOnPath // Bottom padding
        )

        // Fits the mirrored bounds with the tracking bearing, zero tilt and the header and footer
        // paddings, to get a zoom that keeps the first path node on screen.
        val newCameraPosition = CameraUpdateFactory.newLatLngBounds(
            latLngBounds,
            bearing,
            0.0,
            horizontalTrackingPaddingPx,
            topPadding,
            horizontalTrackingPaddingPx,
            bottomPadding
        ).getCameraPosition(safeMapboxMap)

        if(newCameraPosition != null) {
            val currentZoomLevel = newCameraPosition.zoom
            val minZoomLevel = mapFragmentRef?.get()?.minimumZoomLevel ?: 0.0
            val zoomLevelToUse = currentZoomLevel.coerceAtLeast(minZoomLevel)
            val defaultZoomLevel = PTRMapFragment.defaultLocationZoomLevelForPath
                ?: 18.0

            // Zoom is kept at least the minimum and at most the default path zoom: 19.3 with
            // default 18 gives 18, and 14 with minimum 15 gives 15.
            val coercedZoom = min(zoomLevelToUse, defaultZoomLevel)

            // Being near only counts after being off path, where it marks the return to the path.
            val nearToPath = if ( wasOffPath) isNearPath() else false

            // Hysteresis: once off, the user stays off until isNearPath is true; when on, only
            // isOffPath can move them off.
            val farFromPath = if ( wasOffPath ) !isNearPath() else isOffPath()

            wasOffPath = farFromPath
            if (farFromPath) {
                cameraUpdate.tilt = 0.0
                cameraUpdate.padding = paddingToUseOffPath

                // With a timestamp set, the zoom change waits until 5000 ms have passed since it,
                // and then the timestamp is cleared. Without a timestamp, the zoom applies at
                // once.
                val lastUpdTime = lastUpdateTime
                if (lastUpdTime != null) {
                    val timeDiff = System.currentTimeMillis() - lastUpdTime
                    // user is still 'far from path', update zoom once the timeout has passed
                    if (timeDiff >= 5000L) {
                        setLastUpdateTime(null)
                        cameraUpdate.zoom = coercedZoom
                    }
                } else
                    cameraUpdate.zoom = coercedZoom
            } else {
                cameraUpdate.padding = paddingToUseOnPath
                // user has just returned back to the path, or indoor-outdoor transition happened
                if (nearToPath || lastPathIndoor == null || path.isIndoorPath != lastPathIndoor) {
                    val defaultZoomLevel = PTRMapFragment.defaultLocationZoomLevelForPath
                        ?: 18.0
                    Plog.v("Update zoom level to default: $defaultZoomLevel")
                    cameraUpdate.zoom = PTRMapFragment.defaultLocationZoomLevelForPath
                        ?: 18.0
                    cameraUpdate.tilt = userInterfaceConfig()?.pathTrackingTiltAngleInDegrees?.toDouble() ?: 45.0
                    //Remove time, so if detour happens show toast
                    setLastUpdateTime(null)
                }
            }

            lastPathIndoor = path.isIndoorPath

            // A level change or an invalid heading ends the update without a turn-back check.
            if (pathSession.isLevelChange) {
                Plog.v("Should dismiss 'turn back' on level change.")
                dismissTurnBackToast()
                return
            }

            if (heading == PositioningTypes.INVALID_FLOAT.toDouble()) {
                Plog.v("Heading is invalid")
                dismissTurnBackToast()
                return
            }

            // Hysteresis on the turn-back toast: it appears when the heading differs from the
            // look-ahead direction by more than the threshold (120 degrees by default). It goes
            // away only once the difference is at most 75% of that threshold, which is 90 degrees.
            if (turnBackToast == null) {
                val isTooFar = abs(Math.toDegrees(
                    Utils.getAngleChangeInRadians(heading, Utils.getLookAheadAngle(
                        path,
                        0.2,
                        false
                    )))
                ) > (userInterfaceConfig()?.turnBackAngleThresholdInDegrees?.toDouble() ?: 120.0)

                if(!isTooFar){
                    // Dismiss 'turn back' toast
                    dismissTurnBackToast()
                    return
                }
                // heading is sdk specific
                // bearing is maplibre specific


                Plog.v("Heading difference > ${userInterfaceConfig()?.turnBackAngleThresholdInDegrees?.toDouble() ?: 120.0}. We are off the track.")
                showTurnBackToast()
                cameraUpdate.tilt = 0.0
                cameraUpdate.padding = paddingToUseOffPath
                // Taking the minimum with the current zoom means the turn-back framing can zoom
                // out but never in.
                cameraUpdate.zoom = min(coercedZoom, safeMapboxMap.cameraPosition.zoom)

            } else {
                val isGoodActionPath = abs(
                    Math.toDegrees(
                        Utils.getAngleChangeInRadians(
                            heading,
                            Utils.getLookAheadAngle(
                                path,
                                0.2,
                                false
                            )
                        )
                    )
                ) <= (userInterfaceConfig()?.turnBackAngleThresholdInDegrees?.toDouble()
                    ?: 120.0) * (0.75)
                // Once the heading is back within 75% of the threshold, the toast goes away and
                // the path tilt returns, unless the user is beyond the off-path distance.
                if (isGoodActionPath) {
                    // Same as above but the opposite case
                    Plog.v("Heading difference <= ${(userInterfaceConfig()?.turnBackAngleThresholdInDegrees?.toDouble() ?: 120.0) * (0.75)}. We are on the right track back again.")
                    dismissTurnBackToast()
                    //just reset the tilt angle if we are on track
                    if (!isOffPath()) {
                        cameraUpdate.tilt = userInterfaceConfig()?.pathTrackingTiltAngleInDegrees?.toDouble()
                            ?: 45.0
                    }
                    return
                }
                // With the toast showing and the difference still above 75% of the threshold, the
                // off-track framing is kept.
                showTurnBackToast()
                cameraUpdate.tilt = 0.0
                cameraUpdate.padding = paddingToUseOffPath
                cameraUpdate.zoom = Math.min(coercedZoom,safeMapboxMap.cameraPosition.zoom)
            }
        }

    }

    /**
     * Does nothing if a toast is already recorded or the fragment has no context.
     */
    private fun showTurnBackToast() {
        if (turnBackToast != null) return
        val context = mapFragmentRef?.get()?.context ?: return
        turnBackToast = ToastMessageModel.createTurnBackToastMessage(context)
        val mapWidget = mapFragmentRef?.get()?.mapWidget?.get()
        if(mapWidget != null)
            turnBackToast?.let { mapWidget.queueToastMessageModel(it) }
    }

}
