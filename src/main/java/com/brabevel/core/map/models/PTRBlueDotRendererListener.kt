/*
 * Lets a blue-dot renderer request its render info and viewport, both nullable.
 */
package com.brabevel.core.map.models

interface PTRBlueDotRendererListener {
    fun onBlueDotParametersRequested(): PTRRenderInfo?
    fun getViewPort(): IntArray?
}
