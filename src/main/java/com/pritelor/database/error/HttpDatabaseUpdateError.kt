package com.pritelor.database.error

/**
 * The update server refused or failed a request: [statusCode] is the server's error code (such as
 * 4016, app too old for the database) or else the HTTP status.
 */
data class HttpDatabaseUpdateError(
    val statusCode: Int,
    override val message: String? = null
) : DatabaseUpdateError()
