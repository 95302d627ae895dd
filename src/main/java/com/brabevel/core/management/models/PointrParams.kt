package com.brabevel.core.management.models

/**
 * Everything the native core is set up with: where it keeps files, the device, the licence keys
 * and the client's server.
 */
class PointrParams(
    val certificatePath: String,
    val environment: PointrEnvironment,
    val filesPath: String,
    val sdkVersion: String,
    val deviceModel: String,
    val osName: String,
    val osVersion: String,
    val deviceBrand: String,
    val deviceId: String,
    val countryCode: String,
    val licenseKeyMap: Map<String, String>,
    val baseUrl: String,
    val clientIdentifier: String,
    val languageCode: String,
    val token: String?,
    val packageName: String
)
