/*
 * Builds a ReminderActionSource over a ReminderRepository whose local source reports every
 * asked-for reminder as on and records writes, and whose remote service does nothing. getActions
 * for session 1 is read with blockingFirst, so only the first emitted list is checked. That list
 * must hold exactly one action, its reminder must be on, and the recorded writes must stay empty,
 * showing that loading never called setReminder.
 */
package com.pritelor.reminders

import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.core.model.ObjectType
import com.pritelor.reminders.action.data.ReminderActionSource
import com.pritelor.reminders.feature.data.ReminderRepository
import com.pritelor.reminders.feature.data.local.LocalReminderSource
import com.pritelor.reminders.feature.data.model.Reminder
import com.pritelor.reminders.feature.data.model.ReminderStatus
import com.pritelor.reminders.feature.data.model.Session
import com.pritelor.reminders.feature.service.ReminderService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.asFlow
import org.junit.Assert.assertEquals
import org.junit.Test

/** Loading the reminder actions of sessions whose reminders are on only reads them. */
class ReminderActionSourceTest {

    /**
     * Only setReminder adds to this list, so an empty list proves the load path made no local
     * write.
     */
    private val written = mutableListOf<Reminder>()

    /** Every reminder asked for is on; writes are recorded. */
    private val local = object : LocalReminderSource {
        override suspend fun getReminder(objectIdentifier: ObjectIdentifier) = Reminder(objectIdentifier, ReminderStatus.ReminderOn)
        override fun getReminders(objectIdentifiers: List<ObjectIdentifier>?) =
            objectIdentifiers.orEmpty().map { Reminder(it, ReminderStatus.ReminderOn) }.asFlow()
        override suspend fun setReminder(reminder: Reminder) = reminder.also { written += it }
        override suspend fun clearReminder(reminderId: Int) = 0
        override suspend fun getSessions(reminderIds: List<String>) = emptyList<Session>()
        override suspend fun getScheduledReminderIds() = emptyList<String>()
    }

    private val service = object : ReminderService {
        override suspend fun setReminder(reminder: Reminder) {}
        override suspend fun scheduleReminders(sessions: List<Session>) {}
    }

    @Test
    fun loadingRemindersThatAreOnWritesNothing() {
        // The Unconfined dispatcher runs any work the repository launches in this thread up to its
        // first suspension, so a write made during loading would already be recorded before the
        // assertions.
        val source = ReminderActionSource(ReminderRepository(local, service, CoroutineScope(Dispatchers.Unconfined)))
        // blockingFirst waits for the first emission and returns it on this thread.
        val actions = source.getActions(listOf(ObjectIdentifier(ObjectType("session"), "1"))).blockingFirst()
        // single() also fails if loading produced more or fewer than one action.
        assertEquals(ReminderStatus.ReminderOn, actions.single().reminder.status)
        assertEquals(emptyList<Reminder>(), written)
    }
}
