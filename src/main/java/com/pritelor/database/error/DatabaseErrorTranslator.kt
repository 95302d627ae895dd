package com.pritelor.database.error

import android.content.Context
import com.selbero.azimov.R
import java.io.IOException

/**
 * Turns a failure to get the schedule database into a message for the user: no connection to the
 * server, or the database could not be opened.
 */
class DatabaseErrorTranslator(private val context: Context) {

    fun asDisplayableError(error: Throwable): Throwable {
        val connectionFailed = generateSequence(error) { it.cause }.any { it is IOException } ||
            error is HttpDatabaseUpdateError
        val message = if (connectionFailed) {
            context.getString(R.string.database_connection_error)
        } else {
            context.getString(R.string.error_unable_to_open_database)
        }
        return Exception(message, error)
    }
}
