package com.pritelor.core.http

import com.pritelor.core.model.AppInfoProvider

/**
 * The headers that tell the event backend which app, device and event a request comes from.
 */
class EbHeaders(private val appInfoProvider: AppInfoProvider) {
    fun get(): Map<String, String> {
        val info = appInfoProvider.getAppInfo()
        return mapOf(
            "x-eb-platform" to "android",
            "x-eb-deviceid" to (info.deviceId ?: ""),
            "x-eb-app-version" to (info.versionName ?: ""),
            "x-eb-event" to (info.eventCode ?: "")
        )
    }
}
