package com.pritelor.pointr.presentation.layers

/**
 * Factory to create custom layers to be rendered on the Pointr Map Widget
 */
interface PointrMapCustomLayerFactory {
    /**
     * @return a list of custom layers to be rendered on the map
     */
    fun create(): List<PointrMapCustomLayer>
}
