package com.brabevel.core.map.models

/**
 * A control laid over the map (buttons such as tracking mode or mark-my-car) that the widget can
 * switch on and off and show or hide.
 */
interface MapComponentViewInterface {
    /** Enables the component and shows it, or disables and hides it. */
    fun setComponentEnabled(isEnabled: Boolean)

    /** Hides a shown component, shows a hidden one (when enabled). */
    fun toggleVisibility()
}
