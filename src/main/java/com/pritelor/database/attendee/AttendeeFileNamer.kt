/*
 * One regex reads versions back from file names, so listing, naming and cleanup agree on which
 * files count.
 */
package com.pritelor.database.attendee

import com.pritelor.database.data.Database
import com.pritelor.database.data.DatabaseFileNamer
import java.io.File
import java.io.FileFilter
import java.util.Date
import java.util.regex.Pattern

/**
 * Attendee database files are named by their version date: "<millis>.sqlite".
 */
class AttendeeFileNamer : DatabaseFileNamer {
    private val pattern = Pattern.compile("^(\\d+)\\.sqlite")

    private fun versionOf(name: String): Long? {
        val matcher = pattern.matcher(name)
        return if (matcher.matches()) matcher.group(1)?.toLongOrNull() else null
    }

    override fun maxVersion(folder: File): Database.Version? =
        folder.list().orEmpty().mapNotNull { versionOf(it) }.maxOrNull()?.let { AttendeeDbVersion(Date(it)) }

    override fun get(version: Database.Version): String =
        if (version is AttendeeDbVersion) "${version.date.time}.sqlite" else ""

    /**
     * Names that don't match in full, such as "abc.sqlite" or "12.sqlite-journal", are strays and
     * always pass the filter. With version 1500, "1000.sqlite" passes and "1500.sqlite" stays. A
     * null version gives min 0, so only strays pass.
     */
    override fun cleanupFilter(version: Database.Version?): FileFilter {
        val min = (version as? AttendeeDbVersion)?.date?.time ?: 0
        return FileFilter { file -> versionOf(file.name)?.let { it < min } ?: true }
    }
}
