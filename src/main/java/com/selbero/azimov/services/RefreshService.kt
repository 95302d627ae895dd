package com.selbero.azimov.services

import com.selbero.azimov.interfaces.OnFinishListener

/**
 * Signs an external-auth attendee in again (new tokens) when its session ran out. Refreshes run one
 * at a time: a caller arriving while one runs gets that refresh's result.
 */
abstract class RefreshService(private val api: AttendeeApiWithExternalAuth) {

    private val waiting = mutableListOf<OnFinishListener>()
    private var running = false

    open fun getAttendeeApi(): AttendeeApiWithExternalAuth = api

    /** Does one refresh and tells [onFinishListener] whether it worked. */
    abstract fun refresh(onFinishListener: OnFinishListener?)

    fun synchronizedRefresh(onFinishListener: OnFinishListener) {
        synchronized(waiting) {
            waiting.add(onFinishListener)
            if (running) return
            running = true
        }
        refresh { success ->
            val listeners = synchronized(waiting) {
                running = false
                waiting.toList().also { waiting.clear() }
            }
            listeners.forEach { it.onFinish(success) }
        }
    }
}
