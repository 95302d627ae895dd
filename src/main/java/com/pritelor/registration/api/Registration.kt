package com.pritelor.registration.api

import com.pritelor.core.model.ObjectIdentifier

/**
 * The user's registration to one session; a null status is not known.
 */
data class Registration(
    val objectIdentifier: ObjectIdentifier,
    val status: RegistrationStatus? = null,
)
