package com.pritelor.pointr.presentation.util

import com.pritelor.pointr.config.PointrConfig
import com.brabevel.core.map.views.PTRMapAnimationType

/**
 * The map animation the app's settings pick (`CONFIG_pointr_animation`, the index of
 * none / standard / flyOver); an index out of range falls back to the standard animation.
 */
fun PointrConfig.mapAnimationType(): PTRMapAnimationType =
    PTRMapAnimationType.entries.getOrElse(defaultAnimation()) { PTRMapAnimationType.standard }
