package com.pritelor.registration.api

/**
 * The remote side of registrations.
 */
interface RegistrationService {

    /**
     * What the service supports; the app asks for sign-in, offers wait lists and drop-and-swap
     * accordingly.
     */
    enum class Capability {
        ActiveOnly,
        Authenticated,
        WaitListing,
        ConflictResolution
    }

    fun getCapabilities(): Set<Capability>

    /**
     * All the user's registrations.
     */
    suspend fun get(): List<Registration>

    /**
     * Changes the registration to its status; the registration the service now holds.
     */
    suspend fun set(registration: Registration): Registration

    /**
     * Registers to the added sessions and drops the removed ones in one step; the resulting
     * registrations.
     */
    suspend fun resolveConflicts(registrations: ConflictingRegistrations): List<Registration>
}
