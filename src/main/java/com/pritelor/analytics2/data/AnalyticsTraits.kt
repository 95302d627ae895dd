package com.pritelor.analytics2.data

import com.pritelor.analytics2.AnalyticsConfig
import com.pritelor.core.model.AppInfo

/**
 * The app's traits every event carries under "appInfo": where the app runs, which event and data
 * versions it shows, and the user's privacy setting (off when analytics is disabled, else anonymous
 * or full).
 */
fun getAppInfoTraits(appInfo: AppInfo, config: AnalyticsConfig): Map<String, Any?> = mapOf(
    "clusterGroup" to appInfo.clusterGroup,
    "appCode" to appInfo.appCode,
    "eventCode" to appInfo.eventCode,
    "scheduleDbVersion" to appInfo.scheduleDatabaseVersion,
    "attendeeDbVersion" to appInfo.attendeeDatabaseVersion,
    "eventbaseHostProtocol" to appInfo.eventbaseUri?.scheme,
    "eventbaseHost" to appInfo.eventbaseUri?.host,
    "privacySetting" to when {
        !config.isEnabled -> "off"
        config.isAnonymous -> "anonymous"
        else -> "full"
    },
    "clientCode" to appInfo.clientCode,
)

/**
 * The screen a path (without leading slash and query, e.g. "entity_list" or "agenda/list") names
 * in the events: its first segment, "Unknown" for none.
 */
fun String?.getScreenMapping(): String =
    this?.substringBefore('/')?.takeIf { it.isNotEmpty() } ?: "Unknown"
