/*
 * Builds the analytics event sent when a reminder changes, with a fixed name and with properties
 * taken from the reminder and its subject object.
 */
package com.pritelor.reminders.feature.analytics

import com.pritelor.analytics2.domain.TrackEvent
import com.pritelor.reminders.action.ReminderActionType
import com.pritelor.reminders.feature.data.model.Reminder
import com.selbero.azimov.model.DataObject
import com.selbero.azimov.model.canonicalType

import java.util.Locale

/**
 * Tracks reminder updates.
 *
 * @param dataObject object representing the reminder subject.
 * @param reminder reminder that was updated.
 */
class ReminderActionTrackEvent(
    dataObject: DataObject,
    reminder: Reminder
) : TrackEvent {

    override val name: String = "reminder_action.v1"

    /**
     * Properties are computed once, at construction. actionValue lowercases only the first
     * character of the status text, so a status printing as "ReminderOn" becomes "reminderOn", and
     * a null status becomes "null".
     */
    override val properties: Map<String, Any?> = mapOf(
        "action" to ReminderActionType.name,
        "actionValue" to reminder.status
            .toString()
            .replaceFirstChar { char -> char.lowercase(Locale.getDefault()) },
        "objectId" to dataObject.serial,
        "originalSerial" to dataObject.original_serial(),
        "objectType" to dataObject.canonicalType(),
        "objectSubType" to dataObject.detailsDisplayType,
    )
}
