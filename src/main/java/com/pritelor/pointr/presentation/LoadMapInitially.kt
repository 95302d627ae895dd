/*
 * Starts the first map load by delegating to getMapRegionSerialAndLoadMap on the fragment.
 */
package com.pritelor.pointr.presentation

suspend fun PointrMapFragment.loadMapInitially() {
    getMapRegionSerialAndLoadMap()
}
