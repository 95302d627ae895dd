/*
 * Orders schedule versions numerically against each other; against other version types it compares
 * their `toString` text.
 */
package com.pritelor.database.schedule

import com.pritelor.database.data.Database

data class ScheduleDbVersion(val value: Long) : Database.Version {
  override fun compareTo(other: Database.Version): Int {
    return if (other is ScheduleDbVersion) value.compareTo(other.value)
    else toString().compareTo(other.toString())
  }

  override fun toString(): String {
    return value.toString()
  }
}
