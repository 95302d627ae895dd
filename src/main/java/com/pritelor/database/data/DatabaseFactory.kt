package com.pritelor.database.data

import java.io.File

/**
 * Opens a database file of a group.
 */
interface DatabaseFactory {
    fun open(group: String, file: File): Database?
}
