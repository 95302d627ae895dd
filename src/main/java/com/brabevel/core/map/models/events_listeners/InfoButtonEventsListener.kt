package com.brabevel.core.map.models.events_listeners

import android.widget.ImageView

import com.brabevel.core.management.PTRListener
import com.brabevel.core.map.views.PTRMapWidgetFragment

/**
 * Callback interface to listen for events related to the info button.
 */
interface InfoButtonEventsListener : PTRListener {
    /**
     * Called when info button is tapped.
     * @param mapWidget the PTRMapWidgetFragment instance.
     * @param infoButton the info button.
     */
    fun onInfoButtonClicked(mapWidget: PTRMapWidgetFragment, infoButton: ImageView) {}
}
