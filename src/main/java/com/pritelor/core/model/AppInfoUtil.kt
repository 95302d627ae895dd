/*
 * Builds the block appended to feedback text from a few app info fields, printing a missing value
 * as empty text.
 */
package com.pritelor.core.model

/**
 * App info as text for the feedback e-mail.
 */
object AppInfoUtil {
    @JvmStatic
    fun toFeedbackString(info: AppInfo): String =
        "\n\n---\n" +
            "App: ${info.appCode ?: ""} ${info.versionName ?: ""} (${info.versionCode})\n" +
            "Event: ${info.eventCode ?: ""}\n" +
            "Device: ${info.deviceBrand ?: ""} ${info.deviceModel ?: ""}, Android ${info.androidVersion ?: ""}\n"
}
