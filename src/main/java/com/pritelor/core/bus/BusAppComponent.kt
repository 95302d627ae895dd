package com.pritelor.core.bus

import com.pritelor.core.AppComponent
import com.selbero.azimov.model.bus.EventBus

/**
 * Gives the app's coroutine event bus.
 */
interface BusAppComponent : AppComponent {
    fun getEventBus(): EventBus
}
