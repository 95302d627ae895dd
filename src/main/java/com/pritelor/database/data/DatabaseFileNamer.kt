package com.pritelor.database.data

import java.io.File
import java.io.FileFilter

/**
 * How a group's database files are named by version.
 */
interface DatabaseFileNamer {
    /** The highest version with a file in [folder], null when there is none. */
    fun maxVersion(folder: File): Database.Version?

    /** The file name of [version]. */
    fun get(version: Database.Version): String

    /** Picks the files older than [version] (and strays), which can be deleted. */
    fun cleanupFilter(version: Database.Version?): FileFilter
}
