package com.pritelor.core.model

import android.net.Uri
import com.pritelor.multievent.data.EventDTO

/**
 * A snapshot of what the app knows about itself, the device and the selected event, taken from
 * [AppInfoProvider]'s fields when it is made.
 */
class AppInfo(fields: AppInfoProvider.Fields) {
    val deviceId: String? = fields.deviceId
    val deviceBrand: String? = fields.deviceBrand
    val deviceName: String? = fields.deviceName
    val deviceModel: String? = fields.deviceModel
    val advertisingId: String? = fields.advertisingId
    val androidVersion: String? = fields.androidVersion
    val packageName: String? = fields.packageName
    val productVersion: String? = fields.productVersion
    val versionName: String? = fields.versionName
    val versionCode: Int = fields.versionCode
    val appCode: String? = fields.appCode
    val eventbaseUri: Uri? = fields.eventbaseUri
    val eventCode: String? = fields.eventCode
    val rootDetection: String? = fields.rootDetection
    val event: EventDTO? = fields.event
    val scheduleDatabaseVersion: Int = fields.scheduleDatabaseVersion
    val attendeeDatabaseVersion: String? = fields.attendeeDatabaseVersion
    val clusterGroup: String? = fields.clusterGroup
    val attendeeGroupCode: String? = fields.attendeeGroupCode
    val playStoreUpgradeUrl: String? = fields.playStoreUpgradeUrl
    val appStoreUpgradeUrl: String? = fields.appStoreUpgradeUrl
    val clientCode: String? = fields.clientCode

    /** The cluster group, or "" when there is none (for text that must not show "null"). */
    fun safeClusterGroup(): String = clusterGroup.orEmpty()

    /** The selected event's registration page, if it has one. */
    fun getRegistrationLink(): String? = event?.registrationLink

    override fun toString(): String =
        "AppInfo(appCode=$appCode, eventCode=$eventCode, clusterGroup=$clusterGroup, clientCode=$clientCode, " +
            "versionName=$versionName, scheduleDatabaseVersion=$scheduleDatabaseVersion)"
}
