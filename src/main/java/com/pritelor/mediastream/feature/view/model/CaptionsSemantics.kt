/*
 * Holds the messages for when captions are available and when they are unavailable, with English
 * defaults.
 */
package com.pritelor.mediastream.feature.view.model

data class CaptionsSemantics(
    val availableText     : String = "Closed captions will be shown when available.",
    val unavailableText   : String = "Closed captions are unavailable for selected stream."
)
