package com.pritelor.database.data

import java.io.File

/**
 * For databases that are not encrypted (the schedule databases the server makes): every file's
 * password is "".
 */
object EmptyPasswordStorage : DatabasePasswordStorage {
    override fun get(file: File): String = ""

    override fun set(file: File, password: String?) {
    }

    override fun remove(file: File) {
    }

    override fun removeAll() {
    }
}
