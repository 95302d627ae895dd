/*
 * Holds the channel list title and a generic error message that can be reassigned.
 */
package com.pritelor.mediastream.feature.view.model

data class ChannelListSemantics(
    val title: String = "Choose your language",
    var genericErrorText: String = "Unexpected error, please try again."
)
