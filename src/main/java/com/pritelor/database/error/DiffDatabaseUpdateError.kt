package com.pritelor.database.error

/**
 * A change list could not be applied to the current database.
 */
data class DiffDatabaseUpdateError(
    override val message: String? = null,
    override val cause: Throwable? = null
) : DatabaseUpdateError()
