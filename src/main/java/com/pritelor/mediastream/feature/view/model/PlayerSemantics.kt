package com.pritelor.mediastream.feature.view.model

/** Semantics for the player view */
data class PlayerSemantics constructor(
    val statusPlaying: String = "Now Playing",
    val statusPaused: String = "Paused",
    val statusLoading: String = "Loading...",
    val statusError: String = "Unavailable",
    val statusErrorHeadphonesRequired: String = "Error - Headphones required",
    val statusErrorWirelessHeadphones: String = "Error - Wireless Headphones not supported"
)
