/*
 * Maps schedule versions to "<number>.sqlite" file names, finds the highest numbered file in a
 * folder, and builds a filter for cleaning files out of that folder.
 */
package com.pritelor.database.schedule

import com.pritelor.database.data.Database
import com.pritelor.database.data.DatabaseFileNamer
import java.io.File
import java.io.FileFilter
import java.util.regex.Pattern

class ScheduleFileNamer : DatabaseFileNamer {
  private val pattern = Pattern.compile("^(\\d+)\\.sqlite")

  override fun maxVersion(folder: File): Database.Version? {
    // Compares numerically, so "3.sqlite" and "12.sqlite" give 12; the result is null when no name
    // matches or `list()` returns null.
    return folder.list().orEmpty().fold(null as? Long) { acc: Long?, filename ->
      val matcher = pattern.matcher(filename)
      if (matcher.matches()) {
        // Digits that overflow a Long count as -1.
        val match = matcher.group(1)?.toLongOrNull() ?: -1
        if (acc == null || match > acc) {
          match
        } else {
          acc
        }
      } else {
        acc
      }
    }?.let(::ScheduleDbVersion)
  }

  override fun get(version: Database.Version): String {
    return if (version is ScheduleDbVersion) "${version.value}.sqlite"
    else ""
  }

  /**
   * The filter accepts every file whose name does not match, as well as every numbered file older
   * than `version`; a null version gives a floor of 0.
   */
  override fun cleanupFilter(version: Database.Version?): FileFilter {
    val minVersion = (version as? ScheduleDbVersion)?.value ?: 0
    return FileFilter {
      val matcher = pattern.matcher(it.name)
      if (matcher.matches()) {
        val vers = matcher.group(1)?.toLongOrNull() ?: -1
        vers < minVersion
      } else {
        true
      }
    }
  }
}
