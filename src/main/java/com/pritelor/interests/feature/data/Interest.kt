package com.pritelor.interests.feature.data

import com.pritelor.core.model.ObjectIdentifier

/**
 * The user's interest in one object; a null status is not known.
 */
data class Interest(
    val objectIdentifier: ObjectIdentifier,
    val status: InterestStatus? = null,
)
