package com.brabevel.core.map.models.events_listeners

import android.widget.ImageButton

import com.brabevel.core.management.PTRListener
import com.brabevel.core.map.views.PTRMapWidgetFragment

/**
 * Callback interface to listen for events related to the Mark my car button.
 */
interface MarkMyCarButtonEventsListener : PTRListener {
    /**
     * Called when the Mark my car button is tapped.
     */
    fun onMarkMyCarButtonClicked(ptrMapWidgetFragment: PTRMapWidgetFragment, markMyCarButton: ImageButton)
}
