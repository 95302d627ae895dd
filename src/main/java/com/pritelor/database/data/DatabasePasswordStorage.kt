package com.pritelor.database.data

import java.io.File

/**
 * The password of each database file.
 */
interface DatabasePasswordStorage {
    operator fun get(file: File): String

    operator fun set(file: File, password: String?)

    fun remove(file: File)

    fun removeAll()
}
