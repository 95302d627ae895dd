package com.pritelor.registration.feature.data.local

/**
 * The user database table of registrations: object id, object type and status name.
 */
object RegistrationTable {

    const val tableName = "Registrations"

    val PROJECTION = arrayOf("id", "type", "status")

    const val CREATE_TABLE = "CREATE TABLE IF NOT EXISTS $tableName " +
        "(id TEXT NOT NULL, type TEXT NOT NULL, status TEXT NOT NULL, PRIMARY KEY (id, type))"
}
