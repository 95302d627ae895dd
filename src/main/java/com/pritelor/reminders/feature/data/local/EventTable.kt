package com.pritelor.reminders.feature.data.local

/**
 * Columns of the schedule's event table that reminders read.
 */
object EventTable {

    object AllEvents {
        /**
         * serial, name, time_start: the order getSessions reads them in.
         */
        val PROJECTION: Array<String> = arrayOf("event.serial", "event.name", "event.time_start")
    }
}
