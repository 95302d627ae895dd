package com.brabevel.core.map.models.events_listeners

import android.widget.TextView

import com.brabevel.core.management.PTRListener
import com.brabevel.core.map.views.PTRMapWidgetFragment

/**
 * Callback interface to listen for taps on the widget's exit buttons (the header's and the
 * loader's).
 */
interface ExitButtonEventsListener : PTRListener {
    /**
     * @param mapWidget the PTRMapWidgetFragment instance.
     * @param exitButton the exit button that was tapped.
     */
    fun onExitClicked(mapWidget: PTRMapWidgetFragment, exitButton: TextView) {}
}
