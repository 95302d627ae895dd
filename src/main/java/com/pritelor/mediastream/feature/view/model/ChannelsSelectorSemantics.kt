/*
 * Holds the channels selector's title and description text, with language-selection wording as
 * defaults.
 */
package com.pritelor.mediastream.feature.view.model

data class ChannelsSelectorSemantics(
        val title: String = "Language",
        val description: String = "Select a language"
)
