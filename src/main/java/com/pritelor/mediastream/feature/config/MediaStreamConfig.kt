/*
 * Contract for media stream configuration, covering a data extension key, pririTo credentials and
 * environment flag, feature switches, start and end offsets in minutes, metadata JSON, a default
 * venue id and three navigation paths, each exposed as a function.
 */
package com.pritelor.mediastream.feature.config

interface MediaStreamConfig {

    // configuration settings
    val dataExtensionKey: String

    fun pririToClientId(): String

    fun pririToClientUsername(): String

    fun pririToClientPassword(): String

    fun pririToIsProductionEnvironment(): Boolean

    fun mediaStreamEnabled(): Boolean

    fun hideDetailsSectionAfterSessionEnd(): Boolean

    fun startingOffsetMinutes(): Long

    fun endingOffsetMinutes(): Long

    fun mediaItemMetadataJSON(): String

    fun defaultVenueId(): String

    fun changeVenueVisible(): Boolean

    // navigation
    fun actionNavigationPath(): String

    fun detailsSectionNavigationPath(): String

    fun sideMenuPlayerNavigationPath(): String
}
