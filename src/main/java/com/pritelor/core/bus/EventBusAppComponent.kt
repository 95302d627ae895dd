/*
 * Creates one EventBus per component instance and returns that same instance on every call.
 */
package com.pritelor.core.bus

import com.selbero.azimov.model.bus.EventBus

/**
 * The app's one [EventBus].
 */
class EventBusAppComponent : BusAppComponent {
    private val eventBus = EventBus()

    override fun getEventBus(): EventBus = eventBus
}
