package com.brabevel.core.management.interfaces

import com.brabevel.core.management.PTRListener
import com.brabevel.core.management.Pointr

/**
 * Hears the SDK's state changes (OFF, CONFIGURING, ..., RUNNING, failures).
 */
fun interface PointrListener : PTRListener {
    fun onStateUpdated(state: Pointr.State)
}
