package com.brabevel.core.map.models

import com.brabevel.core.management.models.Level

/**
 * What the debug joystick asks of the map it moves the pin on: the level shown and the map's
 * rotation in degrees, so a push moves the pin the way the user sees the map. Null means unknown.
 */
interface JoystickListener {
    fun onJoystickRequestedDisplayedLevel(): Level?

    fun onJoystickRequestedDisplayedRotation(): Double?
}
