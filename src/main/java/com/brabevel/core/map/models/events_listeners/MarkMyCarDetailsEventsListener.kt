/*
 * Receives each MarkMyCarDetailsEvent with the MarkMyCarBottomSheet it concerns; the empty default
 * body lets implementers ignore it.
 */
package com.brabevel.core.map.models.events_listeners

import com.brabevel.core.management.PTRListener
import com.brabevel.core.map.views.pathfinding.MarkMyCarBottomSheet

interface MarkMyCarDetailsEventsListener : PTRListener {
    fun onMarkMyCarDetailsEvent(
        markMyCarSheet: MarkMyCarBottomSheet,
        markMyCarDetailsEvent: MarkMyCarDetailsEvent
    ) {
    }
}
