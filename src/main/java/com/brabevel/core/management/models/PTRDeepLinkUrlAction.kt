/*
 * Turns a deep-link action string into one of the four actions. It upper-cases only the first
 * character, then needs an exact match with a constant name; anything else falls back to Maps.
 */
package com.brabevel.core.management.models

import java.util.Locale

enum class PTRDeepLinkUrlAction {
    Maps,
    Wayfinding,
    Mcar,
    Car;

    companion object {
        /**
         * For example, "mcar" becomes "Mcar" and matches Mcar. "WAYFINDING" keeps its case, fails
         * valueOf and gives Maps, and so does an empty string.
         */
        fun getActionFromString(action: String): PTRDeepLinkUrlAction {
            try {
                var parsedAction: String = action
                // Capitalize the first letter of the string
                if (parsedAction.isNotEmpty()) {
                    val firstChar = if (parsedAction[0].isLowerCase()) {
                        parsedAction[0].titlecase(Locale.getDefault())
                    } else {
                        parsedAction[0].toString()
                    }
                    parsedAction = firstChar + parsedAction.substring(1)
                }
                // Values are case-sensitive; unknown values fall back to Maps
                return PTRDeepLinkUrlAction.valueOf(parsedAction)
            } catch (e: IllegalArgumentException) {
                return Maps
            }
        }
    }
}
