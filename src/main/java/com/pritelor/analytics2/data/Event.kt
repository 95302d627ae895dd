package com.pritelor.analytics2.data

/**
 * A track event as the back ends send it; with [trackCurrentScreen] the screen last shown is
 * added under [currentScreenName].
 */
data class Event(
    val name: String,
    val properties: Map<String, Any?>,
    val trackCurrentScreen: Boolean = true,
    val currentScreenName: String = "currentScreen",
)
