package com.pritelor.pointr

import com.pritelor.screen.map.DeepMapCreator

/**
 * Map creator bound to a [PointrScreenComponent]
 */
interface PointrMapCreator : DeepMapCreator {

    /**
     * [PointrScreenComponent] of this creator
     */
    val component: PointrScreenComponent

}
