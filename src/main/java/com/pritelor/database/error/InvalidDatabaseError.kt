package com.pritelor.database.error

/**
 * An Error that means that a given database is invalid or corrupted.
 */
data class InvalidDatabaseError(
    override val message: String? = null,
    override val cause: Throwable? = null
) : DatabaseError()
