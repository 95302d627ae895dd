package com.brabevel.core.management.internal

import com.brabevel.core.management.PositionManager
import com.brabevel.core.management.models.Level
import com.brabevel.core.positioning.model.CalculatedLocation
import com.brabevel.core.positioning.model.PositioningTypes.PositioningServiceState
import com.brabevel.core.util.CppSharedPtr
import com.brabevel.core.util.PTRAdvertiserImpl

/**
 * Holds the latest location the positioning core calculated and passes it, its level changes and
 * the service state on to the listeners.
 */
class PositionManagerImpl(@JvmField val nativeRef: CppSharedPtr) : PTRAdvertiserImpl<PositionManager.Listener>(), PositionManager {
    @Volatile
    private var currentCalculatedLocation: CalculatedLocation? = null

    @Volatile
    private var lastValidCalculatedLocation: CalculatedLocation? = null

    @Volatile
    private var state = PositioningServiceState.PositioningServiceUnknown

    override fun getCurrentCalculatedLocation(): CalculatedLocation? = currentCalculatedLocation

    override fun getLastValidCalculatedLocation(): CalculatedLocation? = lastValidCalculatedLocation

    override fun getState(): PositioningServiceState = state

    /**
     * A location from the core: kept as current (and as last valid when valid); a level other
     * than the last valid one's is advertised as a level change.
     */
    fun handleCalculatedLocation(calculatedLocation: CalculatedLocation) {
        val previousLevel: Level? = lastValidCalculatedLocation?.level
        currentCalculatedLocation = calculatedLocation
        if (calculatedLocation.isValid) {
            lastValidCalculatedLocation = calculatedLocation
            val level = calculatedLocation.level
            if (level != null && level != previousLevel) {
                advertise { it.onPositionManagerDetectedPositionLevelChange(level) }
            }
        }
        advertise { it.onPositionManagerCalculatedLocation(calculatedLocation) }
    }

    /**
     * A location set by hand (debug joystick) travels the same way as a calculated one.
     */
    fun relayLocation(calculatedLocation: CalculatedLocation) = handleCalculatedLocation(calculatedLocation)

    fun handleStateChange(newState: PositioningServiceState) {
        if (state != newState) {
            state = newState
            advertise { it.onPositionManagerPositioningServiceStateChangedTo(newState) }
        }
    }

    fun handlePositionIsFading() = advertise { it.onPositionManagerPositionIsFading() }

    fun handlePositionIsLost() {
        currentCalculatedLocation = null
        advertise { it.onPositionManagerPositionIsLost() }
    }
}
