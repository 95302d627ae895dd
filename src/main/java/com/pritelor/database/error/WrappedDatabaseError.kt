package com.pritelor.database.error

/**
 * A [Throwable] that contains a wrapped [message] and optional [cause].
 */
data class WrappedDatabaseError(
    override val message: String? = null,
    override val cause: Throwable? = null
) : Throwable()
