/*
 * Acts as a property delegate that holds a listener and keeps the widget fragment's listener
 * registrations in step with it. Setting a value removes the previous listener from the fragment
 * and adds the new one. This happens at once for widget-level listener types, or after the map
 * fragment reports it is ready for the others.
 */
package com.brabevel.core.map.helpers

import com.brabevel.core.management.PTRListener
import com.brabevel.core.map.models.events_listeners.ExitButtonEventsListener
import com.brabevel.core.map.models.events_listeners.InfoButtonEventsListener
import com.brabevel.core.map.models.events_listeners.LocationUpdatesEventsListener
import com.brabevel.core.map.models.events_listeners.MapEventsListener
import com.brabevel.core.map.models.events_listeners.MapWidgetEventsListener
import com.brabevel.core.map.models.events_listeners.MarkMyCarButtonEventsListener
import com.brabevel.core.map.models.events_listeners.SearchEventsListener
import com.brabevel.core.map.models.events_listeners.ToastMessageEventsListener
import com.brabevel.core.map.views.PTRMapWidgetFragment
import kotlin.reflect.KProperty

class PTRHandler<T: PTRListener>(handler: T?) {
    private var listener: T? = handler

    operator fun getValue(thisRef: Any?, property: KProperty<*>): T? {
        return listener
    }

    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: T?) {

        // If the owner is not the widget fragment, the assignment does nothing and the stored
        // listener stays unchanged.
        val widgetFragment = thisRef as? PTRMapWidgetFragment ?: return

        // widget fragment listener
        if (value is MapWidgetEventsListener ||
            value is MapEventsListener ||
            value is LocationUpdatesEventsListener ||
            value is SearchEventsListener ||
            value is ExitButtonEventsListener ||
            value is ToastMessageEventsListener ||
            value is MarkMyCarButtonEventsListener ||
            value is InfoButtonEventsListener ||
            value == null) {
            // Listeners of the widget-level types, and null, are swapped immediately.
            val oldValue = listener
            oldValue?.let {
                widgetFragment.removeListener(it)
            }
            value?.let {
                widgetFragment.addListener(it)
            }
            listener = value
        }
        // map fragment listener, swapped once the map fragment is ready
        else {

            // If the map fragment or its ready handler is null, the block never runs. The old
            // listener is read inside the block, so removal uses whichever listener is current
            // when the block runs.
            widgetFragment.mapFragment?.fragmentReadyTaskHandler?.handle {
                val oldValue = listener
                oldValue?.let {
                    widgetFragment.removeListener(it)
                }
                value?.let {
                    widgetFragment.addListener(it)
                }
                listener = value
            }
        }
    }

}
