/*
 * Draws the user's blue dot in an OpenGL surface laid over the map, feeding a renderer with fresh
 * position data on each request. Calling attachMapFragment creates the surface and renderer, adds
 * the surface to the fragment's root layout and subscribes to the app's process lifecycle, and
 * release undoes all of that. The renderer calls back into getViewPort and
 * onBlueDotParametersRequested. Those callbacks read the current calculated location from Pointr
 * and project it to screen pixels on the main thread, waiting at most 100 ms for the answer. The
 * fragment, the surface and the visibility flags are shared state held only between an attach and
 * a release.
 */
package com.brabevel.core.map.managers

import android.graphics.PixelFormat
import android.graphics.PointF
import android.opengl.GLSurfaceView
import android.os.Handler
import android.os.Looper
import android.view.ViewGroup

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner

import org.maplibre.android.geometry.LatLng
import com.brabevel.core.management.Pointr
import com.brabevel.core.map.models.PTRBlueDotRendererListener
import com.brabevel.core.map.models.PTRRenderComponentInfo
import com.brabevel.core.map.models.PTRRenderInfo
import com.brabevel.core.map.views.PTRMapFragment
import com.brabevel.core.map.views.bluedot.PTRBlueDotRenderer
import com.brabevel.core.positioning.model.PositioningTypes

import java.lang.ref.WeakReference
import java.util.concurrent.Semaphore
import java.util.concurrent.TimeUnit

import kotlin.jvm.internal.Ref

object PTRBlueDotManager : LifecycleEventObserver, PTRBlueDotRendererListener {

    private val offscreenLocation = PointF(Float.MAX_VALUE, Float.MAX_VALUE)

    /**
     * This is null before attach, after release, or once the view has been garbage collected.
     */
    private val glSurfaceView: GLSurfaceView? get() = glSurfaceViewRef?.get()

    /**
     * The fragment is held weakly so this process-wide object does not keep it alive.
     */
    private var mapFragmentRef : WeakReference<PTRMapFragment>? = null

    private var glSurfaceViewRef : WeakReference<GLSurfaceView>? = null
    private var renderer: PTRBlueDotRenderer? = null

    /**
     * These flags are rewritten on every parameter request.
     */
    private var isDotVisible = false
    private var isAccuracyVisible = false
    private var isHeadingVisible = false

    /**
     * Every early exit uses this, so the renderer gets all parts hidden and no component info.
     */
    private fun resetRenderState(): PTRRenderInfo {
        isDotVisible = false
        isAccuracyVisible = false
        isHeadingVisible = false

        return PTRRenderInfo(false, false, false, null)
    }

    fun release() {
        // The observer is removed first so later start or stop events no longer touch a surface
        // that is being torn down.
        ProcessLifecycleOwner.get().lifecycle.removeObserver(this)

        glSurfaceView?.onPause()
        (glSurfaceView?.parent as? ViewGroup)?.removeView(glSurfaceView)

        // Clearing the listener stops the renderer from calling back into this object after
        // release.
        renderer?.listener = null
        renderer = null

        glSurfaceViewRef?.clear()
        glSurfaceViewRef = null


        isDotVisible = false
        isAccuracyVisible = false
        isHeadingVisible = false

        mapFragmentRef?.clear()
        mapFragmentRef = null
    }

    /**
     * The viewport comes back as [x, y, width, height] in window coordinates; a surface at (0,
     * 120) sized 1080x1800 gives [0, 120, 1080, 1800].
     */
    override fun getViewPort(): IntArray? {
        val glSurfaceView = glSurfaceView ?: return null

        val viewPort = IntArray(4)
        val viewPosition = IntArray(2)
        glSurfaceView.getLocationInWindow(viewPosition)
        viewPort[0] = viewPosition[0]
        viewPort[1] = viewPosition[1]
        viewPort[2] = glSurfaceView.width
        viewPort[3] = glSurfaceView.height
        return viewPort
    }

    override fun onBlueDotParametersRequested(): PTRRenderInfo {
        val mapView = mapFragmentRef?.get()?.mapView ?: return resetRenderState()

        val measuredLocation = Pointr.getPointr()?.positionManager?.getCurrentCalculatedLocation()
            ?: return resetRenderState()

        if (!measuredLocation.isGeoValid) {
            return resetRenderState()
        }

        // If the location has a level (isValid), the dot shows only when that level is the one
        // displayed; otherwise it always shows. Heading also requires a heading other than
        // INVALID_FLOAT.
        isDotVisible = false
        isAccuracyVisible = false
        isHeadingVisible = false

        if (measuredLocation.isGeoValid) {
            if (measuredLocation.isValid) {
                if (mapFragmentRef?.get()?.isUserOnDisplayedLevel() == true) {
                    isDotVisible = true
                    isAccuracyVisible = true
                    isHeadingVisible = measuredLocation.heading != PositioningTypes.INVALID_FLOAT
                }
            } else {
                isDotVisible = true
                isAccuracyVisible = true
                isHeadingVisible = measuredLocation.heading != PositioningTypes.INVALID_FLOAT
            }
        }

        // The result is null when the map is gone or the main thread does not answer in time.
        val gl = projectLocation(measuredLocation.accuracy, LatLng(measuredLocation.lat, measuredLocation.lon))
            ?: return resetRenderState()
        val glLocation = PointF(gl[0], gl[1])

        // A point outside the map view's bounds hides everything; for example, x = -5 leads to a
        // reset.
        if (glLocation.x < 0 || glLocation.y < 0 || glLocation.x > mapView.width || glLocation.y > mapView.height) {
            return resetRenderState()
        }

        // The camera bearing in degrees is moved into (-180, 180], turned into radians and
        // subtracted from the location heading. A bearing of 270 becomes -90, so the result is
        // heading + π/2.
        var heading = mapFragmentRef?.get()?.mapBoxMap?.get()?.cameraPosition?.bearing ?: 0.0
        heading = if (heading > 180.0) heading - 360 else heading
        heading = measuredLocation.heading - Math.toRadians(heading)

        return PTRRenderInfo(
            isDotVisible,
            isAccuracyVisible,
            isHeadingVisible,
            PTRRenderComponentInfo(
                measuredLocation,
                glLocation,
                (mapFragmentRef?.get()?.mapBoxMap?.get()?.cameraPosition?.tilt ?: 0.0).toFloat(),
                gl[2],
                heading.toFloat(),
                measuredLocation.headingAccuracy
            )
        )
    }

    /**
     * These are process-wide events, so the GL thread pauses while the app is in the background
     * and resumes when it returns.
     */
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_START) {
            glSurfaceView?.onResume()
        } else if (event == Lifecycle.Event.ON_STOP) {
            glSurfaceView?.onPause()
        }
    }

    /**
     * The surface is held only weakly here; once it is added to the root layout, that layout keeps
     * it alive.
     */
    fun attachMapFragment(mapFragment: WeakReference<PTRMapFragment>) {
        mapFragmentRef = mapFragment

        glSurfaceViewRef = WeakReference(GLSurfaceView(mapFragment.get()?.context))
        renderer = PTRBlueDotRenderer()
        renderer?.listener = this

        glSurfaceView?.also { glSurfaceView ->
            glSurfaceView.setEGLContextClientVersion(3)
            glSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 16, 0)
            glSurfaceView.holder?.setFormat(PixelFormat.RGBA_8888)
            glSurfaceView.setZOrderMediaOverlay(true)

            val combinedLayoutParam = CoordinatorLayout.LayoutParams(
                CoordinatorLayout.LayoutParams.WRAP_CONTENT,
                CoordinatorLayout.LayoutParams.WRAP_CONTENT
            )
            combinedLayoutParam.marginStart = 0
            combinedLayoutParam.topMargin = 0

            // The size is taken from the fragment's view at attach time and becomes 0 if that view
            // is missing or not yet laid out.
            combinedLayoutParam.width = mapFragment.get()?.view?.width?: 0
            combinedLayoutParam.height = mapFragment.get()?.view?.height?: 0

            glSurfaceView.layoutParams = combinedLayoutParam

            renderer?.also {
                // setRenderer starts the GL thread, which then calls this object through the
                // listener set above.
                glSurfaceView.setRenderer(it)
            }
        }

        mapFragment.get()
            ?.mapFragmentBinding?.also { it ->
                it.rootLayout?.also {
                    it.addView(glSurfaceView)
                }
            }

        // The registry delivers past events on registration, so an app that is already started
        // triggers onResume right away.
        ProcessLifecycleOwner.get().lifecycle.also { it ->
            it.addObserver(this)
        }
    }

    // The map projection is queried on the main thread; wait briefly for its result.
    private fun projectLocation(accuracy: Double, geoLocation: LatLng): FloatArray? {
        // These boxes carry results back from the main-thread callback into this waiting thread.
        val glLocation: Ref.ObjectRef<PointF?> = Ref.ObjectRef()
        val pixelDistance: Ref.ObjectRef<Double?> = Ref.ObjectRef()

        // The semaphore starts with no permits, so only queryProjection releasing it ends the wait
        // early.
        val wait = Semaphore(0)
        Handler(Looper.getMainLooper()).post { queryProjection(glLocation, geoLocation, pixelDistance, wait) }

        val frameDelayMs = 100L

        // After a timeout the posted callback may still run later and write into boxes that nobody
        // reads anymore.
        val acquired = wait.tryAcquire(frameDelayMs, TimeUnit.MILLISECONDS)
        wait.release()
        if (!acquired) {
            return null
        }
        if (glLocation.element == null) return null
        // The last element is the accuracy radius in pixels; 5 m of accuracy at 0.25 m per pixel
        // gives 20.
        return if (pixelDistance.element == null) null else floatArrayOf(
            glLocation.element!!.x,
            glLocation.element!!.y,
            (accuracy / pixelDistance.element!!).toFloat()
        )
    }

    private fun queryProjection(
        glLocation: Ref.ObjectRef<PointF?>,
        geoLocation: LatLng,
        pixelDistance: Ref.ObjectRef<Double?>,
        wait: Semaphore
    ) {
        // Either value is null if the fragment or map is gone. The semaphore is still released so
        // the waiter does not sit out the full timeout.
        glLocation.element = mapFragmentRef?.get()?.mapBoxMap?.get()?.projection?.toScreenLocation(geoLocation)
        pixelDistance.element =
            mapFragmentRef?.get()?.mapBoxMap?.get()?.projection?.getMetersPerPixelAtLatitude(geoLocation.latitude)
        wait.release()
        return
    }
}
