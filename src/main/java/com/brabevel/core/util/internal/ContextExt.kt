/*
 * Context helpers for typed system-service lookup, the screen-interactive state, checking for a
 * missing feature, and choosing a POI display name from a locale-keyed attribute. Any POI without
 * that attribute falls back to its plain name.
 */
package com.brabevel.core.util.internal

import android.content.Context
import android.os.PowerManager
import com.brabevel.core.poi.models.Poi
import java.util.Locale

inline fun <reified T> Context.getService(serviceName: String) : T {
    // The reified T gives an unchecked cast, and asking for the wrong type throws
    // ClassCastException.
    return this.getSystemService(serviceName) as T
}

fun Context.isScreenInteractive() : Boolean {
    val pm = this.getService<PowerManager>(Context.POWER_SERVICE)
    return pm.isInteractive
}

/**
 * Returns true if the device lacks the given system feature.
 */
fun Context.missingSystemFeature(name: String): Boolean {
    return !packageManager.hasSystemFeature(name)
}

fun getLocalizedPoiName(poi: Poi): String {
    val localizedPoiNameAttributeKey = getLocalizedPoiNameAttributeKey()
    if(!poi.attributes.containsKey(localizedPoiNameAttributeKey))
        return poi.name
    // A value that is present but not a String also falls back to poi.name.
    return (poi.attributes[localizedPoiNameAttributeKey] as? String) ?: poi.name
}

fun getLocalizedPoiNameAttributeKey(): String {
    // Locale.toString() is used, so en_US gives "name_en_US", and a POI keyed "name_en" won't
    // match.
    return "name_${Locale.getDefault()}"
}
