/*
 * Provides the Pointr map screen for deep map regions. canHandle accepts only regions marked as
 * deep maps. create hands back the component's fragment with arguments built from the caller's
 * bundle plus the region's serial and name. Details sections come from DetailPointrMapViewSection.
 */
package com.pritelor.pointr

import android.database.Cursor
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.pritelor.map.MapRegion
import com.pritelor.pointr.presentation.features.details.DetailPointrMapViewSection
import com.selbero.azimov.interfaces.DetailsSection
import com.selbero.azimov.interfaces.DetailsView
import com.selbero.azimov.model.DataObject

/**
 * Default map creator for Pointr.
 */
open class DefaultPointrMapCreator(
    override val component: PointrScreenComponent
) : PointrMapCreator {

    override fun canHandle(mapRegion: MapRegion): Boolean {
        return mapRegion.isDeepMap
    }

    override fun create(mapRegion: MapRegion, argsBundle: Bundle): Fragment {
        return component.fragment.apply {
            // Any existing arguments are replaced. Serial and name are put after argsBundle, so
            // they override entries in it that use the same keys.
            arguments = Bundle().apply {
                putAll(argsBundle)
                putLong(component.mapRegionSerialKey, mapRegion.serial)
                putString(component.mapRegionName, mapRegion.name)
            }
        }
    }

    override fun createDetailsSection(
        sectionInfo: Cursor,
        view: DetailsView,
        dataObject: DataObject
    ): DetailsSection {
        return DetailPointrMapViewSection(sectionInfo, view, dataObject)
    }

}
