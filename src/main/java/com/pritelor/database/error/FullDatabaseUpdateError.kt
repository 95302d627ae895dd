package com.pritelor.database.error

/**
 * A downloaded database file could not be written or opened.
 */
data class FullDatabaseUpdateError(
    override val message: String? = null,
    override val cause: Throwable? = null
) : DatabaseUpdateError()
