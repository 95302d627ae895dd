package com.pritelor.mediastream.feature.view.model

/** Semantics for the refresh button */
data class RefreshButtonSemantics constructor(
    val actionText: String = "Refresh"
)
