package com.pritelor.registration.api

/**
 * Registrations to make ([add]) and the clashing ones to drop for them ([remove]).
 */
data class ConflictingRegistrations(
    val add: List<Registration>,
    val remove: List<Registration>,
)
