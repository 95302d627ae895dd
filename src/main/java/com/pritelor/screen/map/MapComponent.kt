package com.pritelor.screen.map

import com.pritelor.screen.ScreenComponent

/**
 * The event map screen.
 */
interface MapComponent : ScreenComponent
