/*
 * Draws an on-screen joystick and turns the knob's deflection into simulated location fixes for
 * the position manager. Touch events move the knob, and a self-reposting runnable on a background
 * HandlerThread calls relayPosition every 100 ms. Each call steps current through updateLocation
 * and relays it. updateLocation starts from the current fix, from the level's building circle
 * center, or from the site's bounding-box midpoint, then offsets that point by the deflection
 * rotated to the listener's map angle. The change methods set the site, building and level, force
 * a recompute and restart the loop; shared state goes through the view's monitor.
 */
package com.brabevel.core.map.views.helper_views.joystick

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Point
import android.graphics.PointF
import android.os.Handler
import android.os.HandlerThread
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

import androidx.core.content.ContextCompat

import com.brabevel.core.R
import com.brabevel.core.management.Pointr
import com.brabevel.core.management.internal.PositionManagerImpl
import com.brabevel.core.management.models.Building
import com.brabevel.core.management.models.Level
import com.brabevel.core.management.models.Site
import com.brabevel.core.map.models.JoystickListener
import com.brabevel.core.positioning.model.CalculatedLocation
import com.brabevel.core.positioning.model.PositioningTypes

import java.lang.ref.WeakReference

class PinJoystickView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    companion object {
        val TAG = PinJoystickView::class.java.simpleName
        // Degrees of movement per update at full joystick deflection
        private const val BASE_SPEED = 0.00001f
    }

    /**
     * Held weakly; with no listener, or a collected one, updateLocation stops before changing
     * current.
     */
    private var listener: WeakReference<JoystickListener>? = null

    private var touchHandlerThread = HandlerThread("TouchHandlerThread")
    private val touch = PointF()
    private val center = Point()
    private var joystickRadius: Int = 0
    private var current = CalculatedLocation()

    /**
     * Bound to touchHandlerThread's looper, so it is rebuilt whenever that thread is replaced.
     */
    private var touchHandler: Handler
    // Relays the joystick position every 100 ms until removed
    private var handlerRunnable: Runnable? = object : Runnable {
        override fun run() {
            // Reposting before relaying means any direct call to run also restarts the loop.
            touchHandler.postDelayed(this, 100)

            relayPosition()
        }
    }

    private val touchPaint: Paint
    private val bgPaint: Paint

    private var joystickSite: Site? = null
    private var joystickBuilding: Building? = null
    private var joystickLevel: Level? = null

    private val positionManagerImpl: PositionManagerImpl?
        get() = Pointr.getPointr()?.positionManager as PositionManagerImpl?

    init {
        touchHandlerThread.start()
        touchHandler = Handler(touchHandlerThread.looper)

        this.tag = TAG

        touchPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        touchPaint.style = Paint.Style.FILL
        touchPaint.color = ContextCompat.getColor(context, R.color.blue)

        bgPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        bgPaint.color = ContextCompat.getColor(context, R.color.blue)
        bgPaint.alpha = 76
    }

    private var h: Int = 0
    private var w: Int = 0
    /**
     * Synchronized because center and touch, written here, are read on the handler thread.
     */
    @Synchronized
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // An exact spec wins; otherwise the size is capped at padding plus the suggested minimum.
        // For example, an exact 400 px spec gives w = 400 and center.x = 200.
        w = View.resolveSizeAndState(paddingStart + paddingEnd + suggestedMinimumWidth, widthMeasureSpec, 1)
        h = View.resolveSizeAndState(paddingBottom + suggestedMinimumHeight + paddingTop, heightMeasureSpec, 1)

        center.set(w / 2, h / 2)

        touch.set(center.x.toFloat(), center.y.toFloat())

        super.setMeasuredDimension(w, h)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        // The halving is done in integers first, so a 400 x 300 view gives 150 * 0.75 = 112 px.
        joystickRadius = (Math.min(w, h) / 2 * 0.75).toInt()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        canvas.drawCircle((w / 2).toFloat(), (h / 2).toFloat(), joystickRadius.toFloat(), bgPaint)

        // Clamping happens only here, so the relay sees a bounded deflection only after a draw
        // follows the move.
        normalizeTouch()

        canvas.drawCircle(touch.x, touch.y, 50f, touchPaint)

    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val action = event.action
        this.performClick()

        when (action) {
            MotionEvent.ACTION_DOWN -> {
                // Removing before posting keeps a single relay loop however many downs arrive.
                touchHandler.removeCallbacks(handlerRunnable!!)
                touchHandler.post(handlerRunnable!!)
                return true
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_OUTSIDE -> {
                touchHandler.removeCallbacks(handlerRunnable!!)
                // Relays one fix from the release point; since run reposts itself, the loop keeps
                // relaying the resting knob afterwards.
                handlerRunnable!!.run()
                synchronized(this) { touch.set((w / 2).toFloat(), (h / 2).toFloat()) }
                invalidate()
                return true
            }

            MotionEvent.ACTION_MOVE -> {
                synchronized(this) { touch.set(event.x, event.y) }
                invalidate()
                return true
            }
        }

        return super.onTouchEvent(event)
    }

    override fun performClick(): Boolean {
        return super.performClick()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // Starts the new thread that an earlier detach put in place of the one it quit.
        if (!touchHandlerThread.isAlive) {
            touchHandlerThread.start()
            // A handler on the quit looper would drop posts, so a new one is made.
            touchHandler = Handler(touchHandlerThread.looper)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        // Stops the relay loop and quits its thread when the view leaves the window; a new thread
        // waits for the next attach, as a quit one cannot start again.
        touchHandler.removeCallbacks(handlerRunnable!!)
        touchHandlerThread.quitSafely()
        touchHandlerThread = HandlerThread("TouchHandlerThread")
    }

    // Clamps the touch point to the joystick circle
    @Synchronized
    private fun normalizeTouch() {
        val vX = touch.x - center.x
        val vY = touch.y - center.y

        val magV = Math.sqrt((vX * vX + vY * vY).toDouble())

        // For example, center (200, 200), radius 100 and touch (400, 200) give magV = 200, so
        // touch.x = 200 * 100 / 200 + 200 = 300, on the rim.
        if (magV > joystickRadius) {
            touch.x = ((touch.x - center.x) * joystickRadius / magV + center.x).toFloat()
            touch.y = ((touch.y - center.y) * joystickRadius / magV + center.y).toFloat()
        }
    }

    private fun relayPosition() {
        // The update and the read share one lock so the relayed fix matches this step; the manager
        // call runs outside it.
        val location = synchronized(this) {
            updateLocation(false)
            current
        }

        positionManagerImpl?.relayLocation(location)
    }


    @Synchronized
    private fun updateLocation(shouldForce: Boolean) {
        // Deflection is scaled by the half-width, not the radius. For example, center.x = 200 and
        // touch.x = 275 give 75 / 200 * 0.00001 = 0.00000375. A zero center, before measuring,
        // gives no movement.
        val vX = if (center.x == 0) 0f else (touch.x - center.x) / center.x * BASE_SPEED
        val vY = if (center.y == 0) 0f else (touch.y - center.y) / center.y * BASE_SPEED

        // At rest with a valid fix nothing is rebuilt; forced calls rebuild so a new site,
        // building or level reaches current.
        if (vX == 0f && vY == 0f && current.isGeoValid && !shouldForce) return

        val baseLatitude: Double
        val baseLongitude: Double

        val type: CalculatedLocation.LocationType

        // With neither a level of valid index nor a site bounding box, current stays unchanged.
        when {
            joystickLevel != null && joystickLevel!!.index != PositioningTypes.INVALID_INTEGER -> {
                val circle = joystickLevel!!.building?.geometry?.enclosingCircle ?: return

                if (circle.center == null) {
                    return
                } else if (current.level == null || current.level != joystickLevel) {
                    val centerLatitude = circle.center!!.lat
                    val centerLongitude = circle.center!!.lon

                    val isMatchingBuilding = current.building == joystickLevel!!.building

                    baseLatitude = if (isMatchingBuilding) current.lat else centerLatitude
                    baseLongitude = if (isMatchingBuilding) current.lon else centerLongitude
                } else {
                    baseLatitude = current.lat
                    baseLongitude = current.lon
                }

                type = CalculatedLocation.LocationType.INDOOR
            }

            joystickSite != null && joystickSite?.boundingBox != null -> {
                val bb = joystickSite!!.boundingBox

                when {
                    // For example, north 10 and south 8 give a starting latitude of 9.
                    current.site != null && current.site == joystickSite -> {
                        baseLatitude = current.lat
                        baseLongitude = current.lon
                    }
                    else -> {
                        baseLatitude = (bb!!.northLatitude + bb.southLatitude) / 2
                        baseLongitude = (bb.eastLongitude + bb.westLongitude) / 2
                    }
                }

                type = CalculatedLocation.LocationType.OUTDOOR
            }
            else -> return
        }

        listener?.let {
            val angle = it.get()?.onJoystickRequestedDisplayedRotation() ?: return

            val rotation = Math.toRadians(angle.toDouble())

            // Screen y grows downward, so vY is subtracted from latitude. At angle 0, a push to
            // the top edge (vY = -0.00001) raises latitude by 0.00001; at 90 degrees it adds
            // 0.00001 to longitude.
            val rotLatitude = baseLatitude - (vY * Math.cos(rotation) + vX * Math.sin(rotation))
            val rotLongitude = baseLongitude + (vX * Math.cos(rotation) - vY * Math.sin(rotation))

            // The 90 degrees make a straight-up push give 0, and the result is folded into [0,
            // 360) before the rotation is added in radians. A rightward push at angle 0 gives π/2;
            // so does zero deflection, since atan2(0, 0) is 0.
            val heading = (Math.toRadians((Math.toDegrees(Math.atan2(vY.toDouble(), vX.toDouble())) + 360 + 90) % 360).toFloat() + rotation).toDouble()

            // Each rebuild uses fixed 5.0 accuracy and the LOW heading class, replacing any class
            // set by setHeadingAccuracyClass.
            current = CalculatedLocation(
                    lat = rotLatitude,
                    lon = rotLongitude,
                    site = joystickSite,
                    building = joystickBuilding,
                    levelInfo = joystickLevel,
                    locationType = type,
                    locationState = CalculatedLocation.LocationState.ACTIVE,
                    accuracy = 5.0,
                    heading = heading,
                    headingAccuracy = Math.PI,
                    headingAccuracyClass = CalculatedLocation.HeadingAccuracyClass.LOW,
                    null
            )
        }
    }

    @Synchronized
    fun getPosition(): CalculatedLocation {
        return current
    }

    /**
     * Relays at once instead of waiting for the loop.
     */
    fun setPosition(current: CalculatedLocation) {
        synchronized(this) { this.current = current }

        positionManagerImpl?.relayLocation(current)
    }

    @Synchronized
    fun setHeadingAccuracyClass(headingAccuracyClass: CalculatedLocation.HeadingAccuracyClass) {
        current = current.copy(headingAccuracyClass = headingAccuracyClass)
    }

    @Synchronized
    fun changeGps(latitude: Double, longitude: Double, site: Site?) {
        joystickLevel = null
        joystickBuilding = null

        joystickSite = site

        setPosition(
                CalculatedLocation(lat = latitude,
                                   lon = longitude,
                                   site = joystickSite,
                                   building = joystickBuilding,
                                   levelInfo = joystickLevel,
                                   locationType = CalculatedLocation.LocationType.OUTDOOR,
                                   locationState = CalculatedLocation.LocationState.ACTIVE,
                                   accuracy = 5.0,
                                   heading = 0.0,
                                   headingAccuracy = Math.PI / 32,
                                   headingAccuracyClass = CalculatedLocation.HeadingAccuracyClass.HIGH,
                                   null
                ))

        // With a bounding box, current.site now matches the site, so the update starts from the
        // given point plus any deflection. With a null site or no box it returns and leaves the
        // given fix.
        updateLocation(true)

        touchHandler.removeCallbacks(handlerRunnable!!)
        touchHandler.post(handlerRunnable!!)
    }

    @Synchronized
    fun changeSite(site: Site?) {
        if (site == this.joystickSite)
            return

        joystickLevel = null
        joystickBuilding = null

        joystickSite = site

        // Unless current already carries this site, the update starts at the new box midpoint.
        updateLocation(true)

        touchHandler.removeCallbacks(handlerRunnable!!)
        touchHandler.post(handlerRunnable!!)
    }

    @Synchronized
    fun changeBuilding(building: Building?) {
        if (building == this.joystickBuilding)
            return

        // A valid building is handled through its default level, which also sets the building and
        // site.
        if (building == null || building.internalIdentifier == PositioningTypes.INVALID_INTEGER) {
            joystickBuilding = null
            joystickLevel = null

            updateLocation(true)

            touchHandler.removeCallbacks(handlerRunnable!!)
            touchHandler.post(handlerRunnable!!)
            return
        }

        changeLevel(building.defaultLevel)
    }

    @Synchronized
    fun changeLevel(level: Level?) {
        if (joystickLevel == level)
            return

        joystickLevel = level

        joystickBuilding = level?.building

        // joystickSite is assigned first, so changeSite sees the same site and returns at once,
        // keeping the level and building just set.
        if (level?.building?.site != null) {
            joystickSite = level.building!!.site

            changeSite(joystickSite)
        }

        updateLocation(true)

        touchHandler.removeCallbacks(handlerRunnable!!)
        touchHandler.post(handlerRunnable!!)
    }

    fun removeListener() {
        listener = null
    }

    fun addListener(listener: JoystickListener?) {
        // A null listener is still wrapped; its get() yields null, so updateLocation stops just as
        // it does after removeListener.
        this.listener = WeakReference(listener)
    }
}
