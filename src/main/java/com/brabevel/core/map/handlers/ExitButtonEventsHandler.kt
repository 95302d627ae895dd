package com.brabevel.core.map.handlers

import android.widget.TextView
import com.brabevel.core.map.models.events_listeners.ExitButtonEventsListener
import com.brabevel.core.map.views.PTRMapWidgetFragment
import com.brabevel.core.nativecore.wrappers.Plog

/**
 * Default handling of the widget's exit button: the widget is removed from the screen that shows
 * it. Apps replace this handler to leave the map their own way.
 */
open class ExitButtonEventsHandler : ExitButtonEventsListener {
    override fun onExitClicked(mapWidget: PTRMapWidgetFragment, exitButton: TextView) {
        // A widget no longer attached (or whose state is already saved) is left as it is.
        if (!mapWidget.isAdded || mapWidget.parentFragmentManager.isStateSaved) {
            Plog.w("Exit tapped on a map widget that is not attached; nothing to close")
            return
        }
        mapWidget.parentFragmentManager.beginTransaction().remove(mapWidget).commit()
    }
}
