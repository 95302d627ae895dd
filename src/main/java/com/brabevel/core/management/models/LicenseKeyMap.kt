package com.brabevel.core.management.models

import java.util.EnumMap

/**
 * Licence keys by environment, in the form the core reads them (environment name to key).
 */
class LicenseKeyMap(environmentKeys: EnumMap<PointrEnvironment, String>) {
    val licenseKeyMap: Map<String, String> = environmentKeys.entries.associate { it.key.toString() to it.value }
}
