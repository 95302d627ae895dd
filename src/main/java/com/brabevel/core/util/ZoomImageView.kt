package com.brabevel.core.util

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Matrix
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import androidx.appcompat.widget.AppCompatImageView

/**
 * An image view whose image fits the view and can be pinched between [MIN_SCALE] and [MAX_SCALE]
 * times that fit, dragged while zoomed and, when [setDoubleTapToZoom] is on, zoomed in or back by
 * a double tap. A single tap goes to the listener given with [setClickListener].
 */
class ZoomImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    private val zoomMatrix = Matrix()
    private var zoom = 1f
    private var zoomable = true
    private var doubleTapToZoom = false
    private var clickListener: (() -> Unit)? = null
    /** False while the super constructor runs (it may set the image before the fields exist). */
    private var ready = false

    private val scaleDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            zoomBy(detector.scaleFactor, detector.focusX, detector.focusY)
            return true
        }
    })

    private val gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onDown(e: MotionEvent): Boolean = zoomable || clickListener != null

        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            clickListener?.invoke()
            return clickListener != null
        }

        override fun onDoubleTap(e: MotionEvent): Boolean {
            if (!zoomable || !doubleTapToZoom) return false
            if (zoom > 1f) zoomBy(1f / zoom, e.x, e.y) else zoomBy(DOUBLE_TAP_SCALE, e.x, e.y)
            return true
        }

        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
            if (!zoomable || zoom <= 1f) return false
            zoomMatrix.postTranslate(-distanceX, -distanceY)
            keepInside()
            return true
        }
    })

    init {
        scaleType = ScaleType.MATRIX
        ready = true
        fitImage()
    }

    fun setZoomable(zoomable: Boolean) {
        this.zoomable = zoomable
        if (!zoomable) fitImage()
    }

    fun setDoubleTapToZoom(enabled: Boolean) {
        doubleTapToZoom = enabled
    }

    fun setClickListener(listener: () -> Unit) {
        clickListener = listener
    }

    override fun setImageDrawable(drawable: Drawable?) {
        super.setImageDrawable(drawable)
        if (ready) fitImage()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        if (ready) fitImage()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        var handled = gestureDetector.onTouchEvent(event)
        if (zoomable) handled = scaleDetector.onTouchEvent(event) || handled
        // While zoomed the parent (a paging list) must not take the drag away.
        parent?.requestDisallowInterceptTouchEvent(zoom > 1f)
        return handled || super.onTouchEvent(event)
    }

    /** Scales and centres the image to fit the view, as FIT_CENTER would; the zoom is reset. */
    private fun fitImage() {
        val d = drawable
        zoom = 1f
        if (d == null || width == 0 || height == 0 || d.intrinsicWidth <= 0 || d.intrinsicHeight <= 0) {
            zoomMatrix.reset()
        } else {
            zoomMatrix.setRectToRect(
                RectF(0f, 0f, d.intrinsicWidth.toFloat(), d.intrinsicHeight.toFloat()),
                RectF(0f, 0f, width.toFloat(), height.toFloat()),
                Matrix.ScaleToFit.CENTER
            )
        }
        setImageMatrix(zoomMatrix)
    }

    private fun zoomBy(factor: Float, focusX: Float, focusY: Float) {
        val target = (zoom * factor).coerceIn(MIN_SCALE, MAX_SCALE)
        val applied = target / zoom
        zoom = target
        zoomMatrix.postScale(applied, applied, focusX, focusY)
        keepInside()
    }

    /** Keeps the image from being dragged off: centred when smaller than the view, else edge to edge. */
    private fun keepInside() {
        val d = drawable ?: return
        val bounds = RectF(0f, 0f, d.intrinsicWidth.toFloat(), d.intrinsicHeight.toFloat())
        zoomMatrix.mapRect(bounds)
        val dx = when {
            bounds.width() <= width -> (width - bounds.width()) / 2 - bounds.left
            bounds.left > 0 -> -bounds.left
            bounds.right < width -> width - bounds.right
            else -> 0f
        }
        val dy = when {
            bounds.height() <= height -> (height - bounds.height()) / 2 - bounds.top
            bounds.top > 0 -> -bounds.top
            bounds.bottom < height -> height - bounds.bottom
            else -> 0f
        }
        zoomMatrix.postTranslate(dx, dy)
        setImageMatrix(zoomMatrix)
    }

    companion object {
        const val MIN_SCALE = 1f
        const val MAX_SCALE = 4f
        const val DOUBLE_TAP_SCALE = 2.5f
    }
}
