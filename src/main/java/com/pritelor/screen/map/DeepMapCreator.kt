package com.pritelor.screen.map

import android.database.Cursor
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.pritelor.map.MapRegion
import com.selbero.azimov.interfaces.DetailsSection
import com.selbero.azimov.interfaces.DetailsView
import com.selbero.azimov.model.DataObject

/**
 * Makes the screen and the detail-page section for the map regions a map provider handles (deep
 * maps); registered on [MapComponent.mapCreatorRegistry].
 */
interface DeepMapCreator {

    /**
     * Whether this creator shows [mapRegion].
     */
    fun canHandle(mapRegion: MapRegion): Boolean

    /**
     * The map screen for [mapRegion], with the caller's [argsBundle] as its arguments.
     */
    fun create(mapRegion: MapRegion, argsBundle: Bundle): Fragment

    /**
     * The map section of a detail page showing [dataObject].
     */
    fun createDetailsSection(sectionInfo: Cursor, view: DetailsView, dataObject: DataObject): DetailsSection
}
