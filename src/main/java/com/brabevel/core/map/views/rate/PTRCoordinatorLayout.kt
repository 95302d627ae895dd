/*
 * Runs a resettable three-second timer on the main looper that calls a UserIdleListener once no
 * touch has reached this layout's intercept step for that long. Each intercepted touch, and each
 * non-null listener that is set, cancels the pending timer and posts it again. A null listener or
 * destroy() only cancels it. After it fires, the timer is not posted again until the next touch.
 */
package com.brabevel.core.map.views.rate

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.coordinatorlayout.widget.CoordinatorLayout

internal class PTRCoordinatorLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : CoordinatorLayout(context, attrs, defStyleAttr) {

    private var idleListener: UserIdleListener? = null
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Idle delay in milliseconds.
     */
    private val idleTimeout: Long = 3000
    private val idleRunnable = Runnable {
        notifyIdle()
    }

    private fun notifyIdle() {
        idleListener?.onUserIdle()
    }

    fun destroy() {
        handler.removeCallbacks(idleRunnable)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // With no listener set, no timer is posted, so touches do no timer work.
        idleListener?.let {
            handler.removeCallbacks(idleRunnable)
            handler.postDelayed(idleRunnable, idleTimeout)
        }
        // Returns the parent's decision unchanged, so the timer reset never alters touch delivery.
        return super.onInterceptTouchEvent(ev)
    }

    fun setUserIdleListener(listener: UserIdleListener?) {
        this.idleListener = listener
        idleListener?.apply {
            handler.removeCallbacks(idleRunnable)
            handler.postDelayed(idleRunnable, idleTimeout)
        } ?: handler.removeCallbacks(idleRunnable)
    }

}
