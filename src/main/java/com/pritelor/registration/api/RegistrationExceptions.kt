package com.pritelor.registration.api

/**
 * A registration failed; [registration] is the one concerned when known.
 */
open class RegistrationException(
    open val registration: Registration? = null,
    message: String? = null,
    cause: Throwable? = null,
) : Exception(message, cause)

/**
 * The service needs a signed-in user; [messageOverride] says so in the service's words.
 */
class AuthenticationRegistrationException(
    registration: Registration? = null,
    messageOverride: String? = null,
) : RegistrationException(registration, messageOverride)

/**
 * The session clashes with one the user is registered to; the message says which.
 */
class ConflictRegistrationException(message: String?) : RegistrationException(message = message)

/**
 * The session clashes; the service can register it if [conflictingRegistrations] are dropped.
 */
class ResolveConflictRegistrationException(
    val conflictingRegistrations: ConflictingRegistrations
) : RegistrationException(conflictingRegistrations.add.firstOrNull())

/**
 * Registrations are locked while another change runs.
 */
class LockedRegistrationsException(registration: Registration? = null) : RegistrationException(registration)

/**
 * The registrations on the device could not be read or written.
 */
class LocalRegistrationException(
    registration: Registration? = null,
    cause: Throwable? = null,
) : RegistrationException(registration, cause?.message, cause)

/**
 * The service refused or failed the change: [httpCode] and [errorCode] as it answered,
 * [fallbackErrorMessage] as the message, [priorException] the failure behind it.
 */
class RemoteRegistrationException(
    registration: Registration? = null,
    val httpCode: Int? = null,
    val errorCode: String? = null,
    fallbackErrorMessage: String? = null,
    priorException: Throwable? = null,
) : RegistrationException(registration, fallbackErrorMessage, priorException)

/**
 * Leaving the session needs the user's confirmation first.
 */
class UnregistrationConfirmationException(
    override val registration: Registration
) : RegistrationException(registration)

/**
 * The local read failed ([localException]) and so did the remote one ([remoteException]).
 */
class CompositeRegistrationException(
    val localException: Throwable,
    val remoteException: Throwable,
) : RegistrationException(message = remoteException.message, cause = localException)
