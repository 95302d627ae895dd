package com.brabevel.core.map.models.events_listeners

import com.brabevel.core.management.PTRListener
import com.brabevel.core.management.PtrDataLoadState
import com.brabevel.core.map.models.PTRError

/**
 * Callback interface for the map widget's own life: loading, showing its components, load-state
 * messages, failures and the path-finding view coming and going. Every callback has an empty
 * default.
 */
interface MapWidgetEventsListener : PTRListener {
    /**
     * The widget's components are shown; action, when given, runs first.
     */
    fun onDidShowComponents(action: (() -> Unit)? = null) {}

    fun onDidStartLoading() {}

    /**
     * Loading ended; error is the failure's message, null on success.
     */
    fun onDidEndLoading(error: String?) {}

    fun onFailure(error: PTRError) {}

    fun onMapLoadStateUpdate(ptrDataLoadState: PtrDataLoadState) {}

    fun onMapWidgetWillDisplayPathfinding() {}

    fun onMapWidgetWillDismissPathfinding() {}
}
