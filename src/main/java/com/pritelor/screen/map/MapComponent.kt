package com.pritelor.screen.map

import com.pritelor.screen.ScreenComponent

/**
 * The event map screen.
 */
interface MapComponent : ScreenComponent {

    /**
     * Creators of the deep (indoor) maps the modules add.
     */
    val mapCreatorRegistry: DeepMapCreatorRegistry
}
