/*
 * Holds the captions selector's title and description text, with English defaults.
 */
package com.pritelor.mediastream.feature.view.model

data class CaptionsSelectorSemantics(
    val title: String = "Closed captions",
    val description: String = "Text-based stream of live event content"
)
