package com.selbero.azimov.model.bus

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch

/**
 * The app's coroutine event bus: every collector of [events] gets each event posted after it
 * started collecting.
 */
class EventBus {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private val mutableEvents = MutableSharedFlow<AppEvent>(extraBufferCapacity = 64)

    val events: SharedFlow<AppEvent> = mutableEvents

    suspend fun invokeEvent(event: AppEvent) {
        mutableEvents.emit(event)
    }

    /** Posts the event without waiting for collectors (for callers outside coroutines). */
    fun invokeEventAsync(event: AppEvent) {
        scope.launch { mutableEvents.emit(event) }
    }
}
