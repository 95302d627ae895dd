/*
 * Handles the mark-my-car button. If a Pointr instance exists with a car feature, the fragment
 * selects the car; otherwise, including when getPointr() returns null, it calls markMyCar(null).
 */
package com.brabevel.core.map.handlers

import android.widget.ImageButton
import com.brabevel.core.management.Pointr
import com.brabevel.core.map.models.events_listeners.MarkMyCarButtonEventsListener
import com.brabevel.core.map.views.PTRMapWidgetFragment

open class MarkMyCarButtonEventsHandler : MarkMyCarButtonEventsListener {
    override fun onMarkMyCarButtonClicked(ptrMapWidgetFragment: PTRMapWidgetFragment, markMyCarButton: ImageButton) {
        if (Pointr.getPointr()?.myCarFeature != null) {
            ptrMapWidgetFragment.selectMyCar {}
        } else {
            ptrMapWidgetFragment.markMyCar(null)
        }
    }
}
