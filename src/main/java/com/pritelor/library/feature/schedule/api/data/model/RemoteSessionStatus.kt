package com.pritelor.library.feature.schedule.api.data.model

/**
 * The status a remote service gives a session, known there by its [originalSerial].
 */
data class RemoteSessionStatus(
    val originalSerial: String,
    val status: String
)
