/*
 * Starts and reports site loads. loadDataForSite starts one, with an optional force flag.
 * Listeners then hear the start, the beginning and end of processing for each data type, readiness
 * and completion. The end and completion callbacks carry online and success flags and a nullable
 * list of errors. Every listener method has an empty default, so a listener overrides only the
 * stages it needs.
 */
package com.brabevel.core.management

import com.brabevel.core.management.interfaces.Advertiser
import com.brabevel.core.management.models.DataType
import com.brabevel.core.management.models.ErrorMessage
import com.brabevel.core.management.models.Site

/**
 * Loads and keeps the content of sites; listeners hear each stage of a site's load.
 */
interface DataManager : Advertiser<DataManager.Listener> {
    fun isRunning(): Boolean

    fun isSiteContentReady(site: Site): Boolean

    fun loadDataForSite(site: Site)

    fun loadDataForSite(site: Site, force: Boolean)

    fun waitUntilDone()

    fun handleMapViewLevelChange(displayedAltitude: Int?)

    interface Listener : PTRListener {
        fun onDataManagerStartDataManagementForSite(site: Site, isEdited: Boolean) {}

        fun onDataManagerBeginProcessingDataForSite(site: Site, dataType: DataType, processingBegan: Boolean) {}

        fun onDataManagerEndProcessingDataForSite(
            site: Site,
            dataType: DataType,
            isOnlineData: Boolean,
            isSuccessful: Boolean,
            errors: List<ErrorMessage>?
        ) {}

        fun onDataManagerReadyForSite(site: Site) {}

        fun onDataManagerCompleteAllForSite(site: Site, isEdited: Boolean, success: Boolean, errors: List<ErrorMessage>?) {}
    }
}
