package com.pritelor.database.error

/**
 * A Throwable that means that there is no required database found in the file system.
 */
data class RequiredDatabaseNotFoundError(
    override val message: String? = null,
    override val cause: Throwable? = null
) : DatabaseError()
