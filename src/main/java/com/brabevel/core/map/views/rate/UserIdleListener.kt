/*
 * Callback that PTRCoordinatorLayout invokes after a stretch without touches.
 */
package com.brabevel.core.map.views.rate

internal interface UserIdleListener {
    fun onUserIdle()
}
