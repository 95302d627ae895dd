package com.pritelor.analytics2.data.segment

/**
 * Segment's write key, and the account provider whose user id replaces the app's own id
 * (null: the app's id).
 */
data class SegmentConfig(
    val apiKey: String,
    val externalUserIdProviderId: String? = null,
)
