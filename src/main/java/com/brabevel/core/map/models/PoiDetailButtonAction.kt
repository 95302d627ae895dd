/*
 * Lists the kinds of POI detail button action. fromOrdinal maps an ordinal back to an entry, for
 * example 2 gives tel, and any out-of-range value gives unknown.
 */
package com.brabevel.core.map.models

import kotlin.jvm.JvmStatic

enum class PoiDetailButtonAction {
    unknown,
    href,
    tel,
    mailto,
    custom;

    companion object {
        @JvmStatic
        fun fromOrdinal(ordinal: Int): PoiDetailButtonAction {
            return values().firstOrNull {
                it.ordinal == ordinal
            } ?: unknown
        }
    }
}
