package com.pritelor.detail

import com.pritelor.screen.ScreenComponent
import com.selbero.azimov.factories.DetailsSectionFactory
import com.selbero.azimov.interfaces.DetailsController
import com.selbero.azimov.interfaces.DetailsView
import com.selbero.azimov.model.DataObject

/**
 * The detail screen of an event, venue, attendee, index or meeting.
 */
interface DetailScreenComponent : ScreenComponent {
    fun getDetailProviderFactory(): DetailSectionProviderFactory

    /** The controller of the given detail screen's sections. */
    fun getDetailsController(view: DetailsView): DetailsController

    /** Makes the sections of the object's detail screen. */
    fun getDetailsSectionFactory(dataObject: DataObject, view: DetailsView): DetailsSectionFactory
}
