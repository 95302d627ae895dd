/*
 * Feeds positions from the SDK's position manager into the MapLibre location component, acting as
 * both its location engine and its compass engine, and restyles the component's built-in layers.
 * At construction it activates the component with itself as engine, reaches through private fields
 * to the location feature, moves and recolors the default layers, and may start a pulse animation.
 * Each incoming location is posted to the UI thread and sorted into lost or updated. It is then
 * pushed to MapLibre callbacks, compass listeners and the fragment's event listeners, with the
 * feature tagged by sid, bid and lvl. currentCalculatedLocation is the shared state that both
 * branches read, and each writes it last.
 */
package com.brabevel

import android.animation.ValueAnimator
import android.app.PendingIntent
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RadialGradient
import android.graphics.RectF
import android.graphics.Shader
import android.hardware.SensorManager
import android.os.Looper
import com.brabevel.core.management.PTRListener
import com.brabevel.core.management.Pointr
import com.brabevel.core.management.PositionManager
import com.brabevel.core.map.models.PTRTheme
import com.brabevel.core.map.models.events_listeners.LocationUpdatesEventsListener
import com.brabevel.core.map.views.PTRMapWidgetFragment
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.positioning.model.CalculatedLocation
import com.brabevel.core.positioning.model.PositioningTypes
import com.brabevel.core.util.PTRAdvertiserImpl
import com.brabevel.core.util.PointrExecutor
import com.brabevel.core.util.Utils
import com.brabevel.core.util.internal.advertise
import java.lang.ref.WeakReference
import org.maplibre.android.location.CompassEngine
import org.maplibre.android.location.CompassListener
import org.maplibre.android.location.LocationComponentActivationOptions
import org.maplibre.android.location.LocationComponentOptions
import org.maplibre.android.location.engine.LocationEngine
import org.maplibre.android.location.engine.LocationEngineCallback
import org.maplibre.android.location.engine.LocationEngineRequest
import org.maplibre.android.location.engine.LocationEngineResult
import org.maplibre.android.location.modes.RenderMode
import org.maplibre.android.maps.MapLibreMap
import org.maplibre.android.maps.Style
import org.maplibre.android.style.layers.CircleLayer
import org.maplibre.android.style.layers.PropertyFactory
import org.maplibre.android.style.layers.SymbolLayer
import org.maplibre.geojson.Feature

/**
 * Holds only a weak reference to the fragment, so every fragment access may find null and then
 * quietly does nothing.
 */
internal class BlueDotLocationEngine(
    mapWidgetFragment: PTRMapWidgetFragment
) : LocationEngine,
    PositionManager.Listener,
    ValueAnimator.AnimatorUpdateListener,
    CompassEngine {

    /**
     * MapLibre callbacks registered through requestLocationUpdates; each gets onSuccess for every
     * accepted update and onFailure when the location is lost.
     */
    private val locationListeners = PTRAdvertiserImpl<LocationEngineCallback<LocationEngineResult>>()
    /**
     * Listeners added through addCompassListener; they get heading and accuracy with each update,
     * and a reset to 0 and unreliable on loss.
     */
    private val compassListeners = PTRAdvertiserImpl<CompassListener>()
    private var currentLocation: CalculatedLocation? = null
    /**
     * Value that currentLocation held before its latest change; it is cleared together with
     * currentLocation when a geo-invalid location is assigned.
     */
    private var previousLocation: CalculatedLocation? = null
    /**
     * Used to run each incoming position on the UI thread, where the style, layers and feature are
     * changed.
     */
    private val executor = PointrExecutor(BlueDotLocationEngine::class.java.name)
    /**
     * A WeakReference does not keep the fragment alive, so every use goes through get() and must
     * tolerate null.
     */
    private val fragmentRef = WeakReference(mapWidgetFragment)
    /**
     * Read once in init; it decides both MapLibre's own pulsing circle and the foreground pulse
     * animator.
     */
    private var blueDotAnimationsEnabled: Boolean = false

    var currentCalculatedLocation: CalculatedLocation?
        get() = currentLocation
        set(value) {
            // Equal assignments are dropped, so fragment listeners hear only changes; assigning
            // null when already null notifies nobody.
            if (currentLocation == value) return

            // A non-null location without a valid geo position clears both slots, so
            // previousLocation never keeps a fix from before an invalid one.
            if (value != null && !value.isGeoValid) {
                previousLocation = null
                currentLocation = null
            } else {
                previousLocation = currentLocation
                currentLocation = value
            }

            // Fires with the stored value, which is null after a geo-invalid input rather than the
            // input itself.
            notifyLocationListeners(currentLocation)
        }

    private fun notifyLocationListeners(location: CalculatedLocation?) {
        // Reaches the fragment's own listeners, which are separate from the MapLibre callbacks in
        // locationListeners; it does nothing if the fragment is gone.
        fragmentRef.get()?.advertise { notifyLocationUpdate(location, it) }
    }

    /**
     * Created only when animations are enabled and the foreground layer exists; onAnimationUpdate
     * clears it once the map is gone.
     */
    private var pulseAnimator: ValueAnimator? = null

    /** The symbol layer responsible for displaying the foreground icon. */
    private var foregroundLayer: SymbolLayer? = null

    /** The feature responsible for representing the user's location on the map. */
    private var locationFeature: Feature? = null

    init {
        // Defaults to false when the fragment or its config is unavailable, and must be set before
        // activateLocationComponent2 and applyStyleLayers read it. Setup below runs only if the
        // map, its style and a context are all present; otherwise nothing is activated.
        blueDotAnimationsEnabled = fragmentRef.get()?.widgetConfig?.isBlueDotAnimationsEnabled ?: false

        // Use helper methods on the already-loaded Maplibre map
        getMapLibreMap()?.let { map ->
            map.style?.let { style ->
                fragmentRef.get()?.context?.let { context ->
                    // 1) Turn on the positioning dot
                    activateLocationComponent2(context, map, style)

                    // 2) Hijack the internal location feature so we can set its properties (sid/bid/lvl)
                    captureLocationFeature(map)

                    // 3) Re-color and animate the map default layers
                    applyStyleLayers(style)

                    // 4) If a level is already set, update it on the map
                    fragmentRef.get()?.level?.let { level -> fragmentRef.get()?.mapDataWorker?.showLevelOnMap(level) }
                }
            }
        }
    }

    private fun getMapLibreMap(): MapLibreMap? {
        // Null when the fragment, its map fragment or the map itself is unavailable;
        // onAnimationUpdate relies on this to stop pulsing.
        return fragmentRef.get()?.mapFragment?.mapBoxMap?.get()
    }

    fun getCurrentLocation(): CalculatedLocation? {
        // Same value as the currentCalculatedLocation getter: the last location this engine
        // accepted.
        return currentCalculatedLocation
    }

    override fun addCompassListener(compassListener: CompassListener) {
        compassListeners.addListener(compassListener)
    }

    fun getPreviousLocation(): CalculatedLocation? {
        return previousLocation
    }

    fun advertiseLevelChange() {
        // Only fragment listeners that are LocationUpdatesEventsListener are told;
        // notifyMapLevelChange skips the rest through a safe cast.
        fragmentRef.get()?.advertise { notifyMapLevelChange(it) }
    }

    // Location currently reported by the SDK's position manager
    private fun getCurrentLocationOrNull(): CalculatedLocation? {
        // Asks the SDK singleton directly, so this can differ from currentCalculatedLocation, the
        // last location this engine accepted.
        return Pointr.getPointr()?.positionManager?.currentCalculatedLocation
    }

    fun advertiseTrackingModeChange() {
        fragmentRef.get()?.advertise { notifyTrackingModeChange(it) }
    }

    override fun getLastAccuracySensorStatus(): Int {
        // No location gives UNRELIABLE; a location whose headingAccuracy is INVALID_FLOAT gives
        // LOW; any other accuracy gives HIGH. notifyCompassChange reports UNRELIABLE for that same
        // invalid-accuracy case.
        val cl = getCurrentLocationOrNull()
        return if (cl != null)
            if (cl.headingAccuracy == PositioningTypes.INVALID_FLOAT)
                SensorManager.SENSOR_STATUS_ACCURACY_LOW
            else
                SensorManager.SENSOR_STATUS_ACCURACY_HIGH
        else
            SensorManager.SENSOR_STATUS_UNRELIABLE
    }

    override fun getLastHeading(): Float {
        val cl = getCurrentLocationOrNull()

        if (cl != null) {
            val heading = cl.heading
            // Converted to MapLibre's angle convention through Utils; 0 is returned when there is
            // no location.
            return Utils.mapAngleFromSDKToMaplibre(heading).toFloat()
        }

        return 0.0f
    }

    override fun getLastLocation(callback: LocationEngineCallback<LocationEngineResult>) {
        val cl = getCurrentLocationOrNull()
        if (cl == null)
            return

        // Also re-feeds the location through the normal pipeline, which runs later on the UI
        // thread, while the callback below is answered at once.
        onPositionManagerCalculatedLocation(cl)
        // For a missing or geo-invalid location the callback is never invoked and no failure is
        // reported.
        if (cl.isGeoValid)
            callback.onSuccess(LocationEngineResult.create(cl.toAndroidLocation()))
    }

    override fun onAnimationUpdate(animation: ValueAnimator) {
        // Called on each frame of the pulse animation; stops once the widget or its map is gone.
        if (getMapLibreMap() == null) {
            // Detaching and cancelling stops frames from arriving for a map that no longer exists.
            animation.removeUpdateListener(this)
            animation.cancel()
            pulseAnimator = null
            return
        }
        // A frame whose value is not a Float is skipped.
        val floatValue = animation.animatedValue as? Float ?: return
        // One value drives both size and opacity; at 0.9 the icon is drawn at 90 percent size and
        // 0.9 opacity.
        foregroundLayer?.setProperties(PropertyFactory.iconSize(floatValue), PropertyFactory.iconOpacity(floatValue))
    }

    override fun onPositionManagerCalculatedLocation(calculatedLocation: CalculatedLocation) {
        // Every location, including those from getLastLocation and updateLocation, passes through
        // here, so validateLocation and all its side effects run through the executor's UI-thread
        // posting.
        executor.runOnUiThread {
            validateLocation(calculatedLocation, this)
        }
    }

    /** Feeds a location known from elsewhere (the position manager's current one); null means none. */
    fun updateLocation(calculatedLocation: CalculatedLocation?) {
        if (calculatedLocation != null) {
            onPositionManagerCalculatedLocation(calculatedLocation)
        } else {
            // onLocationLost ignores this when no location is currently held.
            executor.runOnUiThread { onLocationLost("No current location") }
        }
    }

    override fun removeCompassListener(compassListener: CompassListener) {
        compassListeners.removeListener(compassListener)
    }

    override fun removeLocationUpdates(callback: LocationEngineCallback<LocationEngineResult>) {
        locationListeners.removeListener(callback)
    }

    override fun requestLocationUpdates(
        request: LocationEngineRequest,
        callback: LocationEngineCallback<LocationEngineResult>,
        looper: Looper?
    ) {
        // The request's intervals and the looper are ignored; the callback is only registered and
        // is called whenever an update is processed.
        locationListeners.addListener(callback)
    }

    override fun removeLocationUpdates(pendingIntent: PendingIntent?) {
        // The PendingIntent variants only log and register nothing.
        Plog.v("Not implemented")
    }

    override fun requestLocationUpdates(
        request: LocationEngineRequest,
        pendingIntent: PendingIntent?
    ) {
        Plog.v("Not implemented")
    }

    /**
     * Each step depends on the layer before it being found: without the bearing layer nothing is
     * moved, recolored or animated, and the pulse also needs the pulsing circle layer.
     */
    private fun applyStyleLayers(style: Style) {
        // Move the bearing layer below the background layer.
        val bearingLayer = style.getLayerAs<SymbolLayer>("mapbox-location-bearing-layer")
        if (bearingLayer != null) {
            style.removeLayer(bearingLayer)
            // Removing and then re-adding with addLayerBelow is how the layer changes its place in
            // the stack.
            style.addLayerBelow(bearingLayer, "mapbox-location-background-layer")

            // Change the color of the pulsing circle and move it below the accuracy layer.
            val pulsingCircleLayer = style.getLayerAs<CircleLayer>("mapbox-location-pulsing-circle-layer")
            if (pulsingCircleLayer != null) {
                style.removeLayer(pulsingCircleLayer)

                // Recolored while detached from the style, then re-added below the accuracy layer.
                pulsingCircleLayer.setProperties(
                    PropertyFactory.circleColor(PTRTheme.defaultThemeColor.baseColor))

                style.addLayerBelow(pulsingCircleLayer, "mapbox-location-accuracy-layer")

                if (blueDotAnimationsEnabled) {
                    val fgLayer = style.getLayerAs<SymbolLayer>("mapbox-location-foreground-layer")
                    if (fgLayer != null) {
                        foregroundLayer = fgLayer

                        // Pulse animation of the foreground layer
                        pulseAnimator = ValueAnimator.ofFloat(
                            0.8f,
                            1.0f)
                        // Runs 0.8 to 1.0 over 1500 ms and then back in reverse, so one full pulse
                        // takes 3000 ms; it repeats until onAnimationUpdate cancels it.
                        pulseAnimator?.duration = 1500.toLong()
                        pulseAnimator?.repeatCount = ValueAnimator.INFINITE
                        pulseAnimator?.repeatMode =
                            ValueAnimator.REVERSE
                        // onAnimationUpdate applies each frame's value to foregroundLayer.
                        pulseAnimator?.addUpdateListener(this)
                        pulseAnimator?.start()
                    }
                }
            }
        }
    }

    /**
     * Reads three private fields by name with reflection. getDeclaredField throws
     * NoSuchFieldException if a name is absent, and nothing here catches it, so it would leave
     * init.
     */
    private fun captureLocationFeature(map: MapLibreMap) {
        // Get the internal instance of the location layer controller
        val locationComponent = map.locationComponent

        val layerControllerField = locationComponent.javaClass.getDeclaredField("locationLayerController")
        layerControllerField.isAccessible = true
        val locationLayerController = layerControllerField.get(locationComponent)

        // Access locationLayerRenderer from locationLayerController
        val layerRendererField = locationLayerController.javaClass.getDeclaredField("locationLayerRenderer")
        layerRendererField.isAccessible = true
        val locationLayerRenderer = layerRendererField.get(locationLayerController)

        // Access locationFeature from locationLayerRenderer
        val locationFeatureField = locationLayerRenderer.javaClass.getDeclaredField("locationFeature")
        locationFeatureField.isAccessible = true
        // Stays null if the field does not hold a Feature; otherwise the later addNumberProperty
        // and removeProperty calls change this same object.
        locationFeature = locationFeatureField.get(locationLayerRenderer) as? Feature
    }

    private fun activateLocationComponent2(context: Context, map: MapLibreMap, style: Style) {
        val optionsBuilder = LocationComponentOptions.builder(context)

        // MapLibre's own pulsing circle follows the same switch as the foreground pulse.
        optionsBuilder.pulseEnabled(blueDotAnimationsEnabled)
        optionsBuilder.compassAnimationEnabled(true)
        optionsBuilder.accuracyAnimationEnabled(true)
        optionsBuilder.elevation(1.8f)
        optionsBuilder.trackingAnimationDurationMultiplier(1.001f)
        optionsBuilder.trackingMultiFingerMoveThreshold(0.0f) // always track
        optionsBuilder.trackingInitialMoveThreshold(0.0f) // always track
        optionsBuilder.accuracyColor(PTRTheme.defaultThemeColor.baseColor)
        optionsBuilder.foregroundTintColor(PTRTheme.defaultThemeColor.baseColor)
        // Accuracy circle, foreground and background tints all come from the theme.
        optionsBuilder.backgroundTintColor(PTRTheme.defaultBackgroundColor.v1000)

        val customOptions = optionsBuilder.build()
        val activationOptionsBuilder = LocationComponentActivationOptions.Builder(context, style)
        // Registers this object as the engine, so the component calls requestLocationUpdates and
        // getLastLocation here.
        activationOptionsBuilder.locationEngine(this)

        activationOptionsBuilder.locationComponentOptions(customOptions)
        val activationOptions = activationOptionsBuilder.build()

        map.locationComponent.activateLocationComponent(activationOptions)
        // Replaces the component's default compass engine, so heading comes from SDK positions
        // through getLastHeading and compassListeners.
        map.locationComponent.setCompassEngine(this)
        // Asks for a 33 ms interval, a 10 ms fastest interval and 0.5 m displacement;
        // requestLocationUpdates ignores these values.
        map.locationComponent.setLocationEngineRequest(
            LocationEngineRequest.Builder(33.toLong())
                .setFastestInterval(10.toLong())
                .setDisplacement(0.5f)
                .build())
        // COMPASS mode shows the bearing icon, whose image onLocationUpdated redraws.
        map.locationComponent.renderMode = RenderMode.COMPASS
        map.locationComponent.isLocationComponentEnabled = true
    }

    private fun onLocationLost(reason: String) {
        // A loss while nothing is held does nothing, so repeated loss reports reach listeners only
        // once.
        if (currentCalculatedLocation == null) return

        Plog.i("Location lost: $reason")
        // MapLibre callbacks receive the reason wrapped in a RuntimeException; compass listeners
        // are reset to 0 and unreliable.
        locationListeners.advertise { notifyFailure(reason, it) }
        compassListeners.advertise { resetCompass(it) }

        // Untags the location feature so it no longer carries the last site, building and level.
        locationFeature?.removeProperty("sid")
        locationFeature?.removeProperty("bid")
        locationFeature?.removeProperty("lvl")

        // When the location is lost while we have a current location, we need to update the level on the map
        if (currentCalculatedLocation != null) {
            val mapDataWorker = fragmentRef.get()?.mapDataWorker
            val currentLevel = mapDataWorker?.getCurrentLevel()
            if (currentLevel != null) {
                mapDataWorker.showLevelOnMap(currentLevel)
            }
        }

        // Cleared last, after the level refresh; the setter then tells the fragment's listeners
        // null.
        currentCalculatedLocation = null
    }

    /**
     * Only reached for locations that are not LOST and are geo-valid; see validateLocation.
     */
    private fun onLocationUpdated(calculatedLocation: CalculatedLocation) {
        // If the location's validity has changed we refresh the levels on the map
        if ((currentCalculatedLocation == null && calculatedLocation.isGeoValid)
            || ((currentCalculatedLocation?.isGeoValid ?: false)
                     && (currentCalculatedLocation?.isValid == false)
                     && calculatedLocation.isValid)
            || (!calculatedLocation.isValid && currentCalculatedLocation?.isValid == true)) {
            // Refresh the current level on the map
            val mapDataWorker = fragmentRef.get()?.mapDataWorker
            // The refresh happens on three transitions: the first geo-valid fix after none, from
            // geo-valid but not valid to valid, and from valid to not valid. For example, a new
            // location with isValid false while the stored one is valid triggers it.
            val currentLevel = mapDataWorker?.getCurrentLevel()
            if (currentLevel != null) {
                mapDataWorker.showLevelOnMap(currentLevel)
            }

            // The level selector gets the new location, because the stored one still holds the old
            // value at this point.
            fragmentRef.get()?.let { fr ->
                fr.mapFragment?.levelSelectorWorker?.refreshLevelsWhenMapLoaded(fr, fr.level, calculatedLocation, null)
            }
        }

        // If location has heading information the predetermined image with accuracy arc is updated.
        when {
            // Both heading and headingAccuracy must be valid before the bearing image is redrawn.
            calculatedLocation.heading == PositioningTypes.INVALID_FLOAT -> {
                Plog.v("Heading is invalid. Skip update bearing accuracy image.")
            }
            calculatedLocation.headingAccuracy == PositioningTypes.INVALID_FLOAT -> {
                Plog.v("Heading accuracy is invalid. Skip update bearing accuracy image.")
            }
            else -> {
                // Update the heading accuracy ring in bearing icon image.
                val map = getMapLibreMap()
                val style = map?.style
                if (map != null && style != null) {
                    // Twice the accuracy gives the full width of the wedge, clamped to 30..180
                    // degrees; a converted 20 becomes 30, and 250 becomes 180.
                    var angle = Utils.mapAngleFromSDKToMaplibre(calculatedLocation.headingAccuracy * 2.0)
                    angle = kotlin.math.min(kotlin.math.max(angle, 30.0), 180.0)

                    // Redraws only when the angle moves by more than 5 degrees or the scale by
                    // more than 0.1 m per pixel; 60 then 63 at an unchanged scale is skipped.
                    val needToUpdate = Math.abs(lastBearingAngle - angle) > 5.0
                    val metersPerPixel = map.projection.getMetersPerPixelAtLatitude(
                        calculatedLocation.lat
                    )
                    val needToUpdateMpp = Math.abs(lastMetersPerPixel - metersPerPixel) > 0.1

                    if (needToUpdate || needToUpdateMpp) {
                        lastBearingAngle = angle
                        lastMetersPerPixel = metersPerPixel

                        // Starting at -90 minus half the sweep makes the wedge symmetric about
                        // -90, which is straight up in Canvas angles; 60 degrees gives -120 before
                        // normalization, sweeping to -60.
                        val initialAngle = Utils.normalizeAngleInDegrees(-90 - angle / 2)

                        // A 100 dp square, shaded by a radial gradient from the theme color at the
                        // center to transparent at the edge.
                        val bitmapWidth = Utils.dpToPx(100)
                        val bitmapHeight = Utils.dpToPx(100)
                        val paint = Paint()
                        paint.shader = RadialGradient(
                            bitmapWidth / 2f, // centerX
                            bitmapHeight / 2f, // centerY
                            bitmapWidth / 2f, // radius
                            PTRTheme.defaultThemeColor.baseColor,
                            Color.TRANSPARENT,
                            Shader.TileMode.CLAMP
                        )
                        val bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888)

                        // useCenter true fills a pie wedge from the center rather than a thin arc.
                        Canvas(bitmap).drawArc(
                            RectF(0f, 0f, bitmapWidth.toFloat(), bitmapHeight.toFloat()),
                            initialAngle.toFloat(),
                            angle.toFloat(),
                            true,
                            paint)

                        // Stored under the component's bearing icon name, replacing the image the
                        // bearing layer shows.
                        style.addImage("mapbox-location-bearing-icon", bitmap)
                    } else {
                        Plog.v("Difference is too small. Skip update bearing accuracy image.")
                    }
                }
            }
        }

        // Listeners are told before the state is stored, so the setter's fragment notification
        // comes after them.
        locationListeners.advertise { notifySuccess(calculatedLocation, it) }
        compassListeners.advertise { notifyCompassChange(calculatedLocation, it) }

        // Tags the captured feature with the site, building and level; onLocationLost removes
        // these tags.
        locationFeature?.addNumberProperty("sid", calculatedLocation.location.siteIdentifier)
        locationFeature?.addNumberProperty("bid", calculatedLocation.location.buildingIdentifier)
        locationFeature?.addNumberProperty("lvl", calculatedLocation.location.levelIndex)

        // Stored last so the transition checks above compare against the previous location.
        currentCalculatedLocation = calculatedLocation
    }

    companion object {
        private fun validateLocation(
            calculatedLocation: CalculatedLocation,
            blueDotLocationEngine: BlueDotLocationEngine,
        ) {
            when {
                // LOST is checked first, so a LOST location is treated as lost even when its geo
                // position is valid.
                calculatedLocation.state == CalculatedLocation.LocationState.LOST -> {
                    blueDotLocationEngine.onLocationLost("Location is lost")
                }
                !calculatedLocation.isGeoValid -> {
                    blueDotLocationEngine.onLocationLost("Location is not valid")
                }
                else -> {
                    blueDotLocationEngine.onLocationUpdated(calculatedLocation)
                }
            }
        }

        private fun notifyFailure(
            reason: String,
            cb: LocationEngineCallback<LocationEngineResult>,
        ) {
            // MapLibre gets the reason text as a RuntimeException message.
            cb.onFailure(RuntimeException(reason))
        }

        private fun resetCompass(cb: CompassListener) {
            // Sets the heading to 0 and marks the compass unreliable until the next valid update.
            cb.onCompassChanged(0.0f)
            cb.onCompassAccuracyChange(SensorManager.SENSOR_STATUS_UNRELIABLE)
        }

        private fun notifySuccess(
            calculatedLocation: CalculatedLocation,
            cb: LocationEngineCallback<LocationEngineResult>,
        ) {
            cb.onSuccess(LocationEngineResult.create(calculatedLocation.toAndroidLocation()))
        }

        private fun notifyCompassChange(
            calculatedLocation: CalculatedLocation,
            cl: CompassListener,
        ) {
            // With an invalid heading only the accuracy is reported as unreliable; the last
            // heading value is not changed.
            if (calculatedLocation.heading == PositioningTypes.INVALID_FLOAT) {
                cl.onCompassAccuracyChange(SensorManager.SENSOR_STATUS_UNRELIABLE)
                return
            }
            cl.onCompassChanged(Utils.mapAngleFromSDKToMaplibre(calculatedLocation.heading).toFloat())
            when {
                calculatedLocation.headingAccuracy == PositioningTypes.INVALID_FLOAT ->
                    cl.onCompassAccuracyChange(SensorManager.SENSOR_STATUS_UNRELIABLE)
                else ->
                    cl.onCompassAccuracyChange(SensorManager.SENSOR_STATUS_ACCURACY_HIGH)
            }
        }

        /**
         * Listeners that are not LocationUpdatesEventsListener are skipped.
         */
        private fun notifyMapLevelChange(listener: PTRListener) {
            (listener as? LocationUpdatesEventsListener)?.handleMapLevelChange()
        }

        private fun notifyLocationUpdate(location: CalculatedLocation?, listener: PTRListener) {
            (listener as? LocationUpdatesEventsListener)?.handleLocationUpdate(location)
        }

        private fun notifyTrackingModeChange(listener: PTRListener) {
            (listener as? LocationUpdatesEventsListener)?.handleMapTrackingModeChange()
        }
    }

    /**
     * Double.MIN_VALUE is the smallest positive double, close to zero. The clamped angle is at
     * least 30, so the first bearing check always redraws.
     */
    private var lastBearingAngle: Double = Double.MIN_VALUE
    /**
     * Kept across updates so the 0.1 m-per-pixel threshold compares against the scale of the last
     * redraw.
     */
    private var lastMetersPerPixel: Double = Double.MIN_VALUE
}
