package com.brabevel.core.util

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Matrix
import android.graphics.RectF
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import androidx.appcompat.widget.AppCompatImageView

/**
 * An image that can be pinched to zoom (between 1x and [MAX_SCALE]), dragged while zoomed and,
 * when double-tap zoom is on, toggled between 1x and [DOUBLE_TAP_SCALE] by a double tap. A single
 * tap goes to the listener given to [setClickListener].
 */
class ZoomImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    private var zoomable = true
    private var doubleTapToZoom = true
    private var clickListener: (() -> Unit)? = null
    private val zoomMatrix = Matrix()
    private var currentScale = 1f

    private val scaleDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            if (!zoomable) return false
            zoomBy(detector.scaleFactor, detector.focusX, detector.focusY)
            return true
        }
    })

    private val gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            clickListener?.invoke()
            return clickListener != null
        }

        override fun onDoubleTap(e: MotionEvent): Boolean {
            if (!zoomable || !doubleTapToZoom) return false
            val target = if (currentScale > 1f) 1f else DOUBLE_TAP_SCALE
            zoomBy(target / currentScale, e.x, e.y)
            return true
        }

        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
            if (currentScale <= 1f) return false
            zoomMatrix.postTranslate(-distanceX, -distanceY)
            keepInBounds()
            imageMatrix = zoomMatrix
            return true
        }
    })

    fun setZoomable(zoomable: Boolean) {
        this.zoomable = zoomable
        if (!zoomable) resetZoom()
    }

    fun setDoubleTapToZoom(enabled: Boolean) {
        doubleTapToZoom = enabled
    }

    fun setClickListener(listener: () -> Unit) {
        clickListener = listener
    }

    /** Back to the unzoomed picture, fitted to the view. */
    fun resetZoom() {
        currentScale = 1f
        zoomMatrix.reset()
        scaleType = ScaleType.FIT_CENTER
    }

    private fun zoomBy(factor: Float, focusX: Float, focusY: Float) {
        val newScale = (currentScale * factor).coerceIn(1f, MAX_SCALE)
        val applied = newScale / currentScale
        if (currentScale == 1f && scaleType != ScaleType.MATRIX) {
            // Start from the matrix FIT_CENTER drew with, so zooming does not jump.
            zoomMatrix.set(imageMatrix)
            scaleType = ScaleType.MATRIX
        }
        zoomMatrix.postScale(applied, applied, focusX, focusY)
        currentScale = newScale
        if (currentScale == 1f) {
            resetZoom()
            return
        }
        keepInBounds()
        imageMatrix = zoomMatrix
    }

    /** Keeps the zoomed picture covering the view: no empty strip at an edge it could fill. */
    private fun keepInBounds() {
        val d = drawable ?: return
        val rect = RectF(0f, 0f, d.intrinsicWidth.toFloat(), d.intrinsicHeight.toFloat())
        zoomMatrix.mapRect(rect)
        var dx = 0f
        var dy = 0f
        if (rect.width() >= width) {
            if (rect.left > 0) dx = -rect.left else if (rect.right < width) dx = width - rect.right
        } else {
            dx = (width - rect.width()) / 2f - rect.left
        }
        if (rect.height() >= height) {
            if (rect.top > 0) dy = -rect.top else if (rect.bottom < height) dy = height - rect.bottom
        } else {
            dy = (height - rect.height()) / 2f - rect.top
        }
        zoomMatrix.postTranslate(dx, dy)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        var handled = scaleDetector.onTouchEvent(event)
        handled = gestureDetector.onTouchEvent(event) || handled
        // While zoomed the image keeps the gesture so a pager around it does not page.
        if (currentScale > 1f) parent?.requestDisallowInterceptTouchEvent(true)
        return handled || super.onTouchEvent(event)
    }

    companion object {
        const val MAX_SCALE = 4f
        const val DOUBLE_TAP_SCALE = 2.5f
    }
}
