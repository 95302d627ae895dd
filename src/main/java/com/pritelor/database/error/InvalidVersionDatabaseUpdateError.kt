package com.pritelor.database.error

/**
 * An Error that means that an update couldn't be processed due to invalid target version.
 */
data class InvalidVersionDatabaseUpdateError(
    override val message: String? = null,
    override val cause: Throwable? = null
) : DatabaseUpdateError()
