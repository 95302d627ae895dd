package com.brabevel.core.map.models.events_listeners

import android.widget.ImageButton

import com.brabevel.core.management.PTRListener
import com.brabevel.core.map.views.PTRMapFragment

/**
 * Callback interface for the map's AR button.
 */
interface ArEventsListener : PTRListener {
    /**
     * @param isARReady whether an AR session can start now.
     */
    fun onArButtonClicked(mapFragment: PTRMapFragment, arButton: ImageButton, isARReady: Boolean) {}
}
