package com.pritelor.database.error

/**
 * A Throwable that means that a database couldn't be created due to lack of free space on the device.
 */
data class NoAvailableFileSpaceError(
    override val message: String? = null,
    override val cause: Throwable? = null
) : DatabaseError()
