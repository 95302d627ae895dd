/*
 * Installs WorkManager's test instance with a synchronous executor and grants POST_NOTIFICATIONS
 * before the server starts and the app launches, so the app schedules through that test instance.
 * Running the reminder action on session 1 must succeed with the reminder on. The test then polls
 * until the unique work named by PushReminderService.workName("1") is ENQUEUED, marks its initial
 * delay as met through the test driver, and waits for a posted notification titled with the
 * session's name.
 */
package com.pritelor.rest

import android.app.NotificationManager
import androidx.work.Configuration
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import com.galnevel.cestech.standin.EventBackendServer
import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.core.model.ObjectType
import com.pritelor.reminders.action.ReminderActionState
import com.pritelor.reminders.action.ReminderActionType
import com.pritelor.reminders.action.data.ReminderActionModel
import com.pritelor.reminders.feature.data.model.ReminderStatus
import com.pritelor.reminders.feature.service.PushReminderService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * From the program's start, a reminder set on a session: the reschedule worker plans its
 * notification, which is posted once its delay has passed (WorkManager's test driver).
 */
@RunWith(RobolectricTestRunner::class)
class ReminderActionTest {

    private val server: EventBackendServer = RestStart.server()

    @After
    fun tearDown() = server.shutdown()

    @Test
    fun setAReminderAndItsNotificationIsPosted() {
        // Must run before launch so that WorkManager.getInstance returns this test instance;
        // SynchronousExecutor runs each work item on the calling thread.
        WorkManagerTestInitHelper.initializeTestWorkManager(RestStart.context,
            Configuration.Builder().setExecutor(SynchronousExecutor()).build())
        // Granted up front so posting the notification is not held back by the runtime permission.
        shadowOf(RestStart.context).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS)
        server.start(8765)
        RestStart.launch()

        val action = RestStart.invoke(ReminderActionType, ObjectIdentifier(ObjectType("session"), "1"))
            as ReminderActionModel
        assertTrue(action.state.toString(), action.state is ReminderActionState.Success)
        assertEquals(ReminderStatus.ReminderOn, action.reminder.status)

        val workManager = WorkManager.getInstance(RestStart.context)
        var planned: WorkInfo? = null
        assertTrue(RestStart.waitFor {
            // get() blocks on the query's future, and firstOrNull stays null until the work has
            // been enqueued.
            planned = workManager.getWorkInfosForUniqueWork(PushReminderService.workName("1")).get().firstOrNull()
            planned?.state == WorkInfo.State.ENQUEUED
        })
        // planned is non-null because the wait above only succeeded once it was ENQUEUED;
        // setInitialDelayMet lets the work run now instead of after its delay.
        WorkManagerTestInitHelper.getTestDriver(RestStart.context)!!.setInitialDelayMet(planned!!.id)
        val notifications = shadowOf(RestStart.context.getSystemService(NotificationManager::class.java))
        assertTrue(RestStart.waitFor { notifications.allNotifications.isNotEmpty() })
        // "Opening" is session 1's title in RestStart.server(); "android.title" is the extras key
        // that holds a notification's title.
        assertEquals("Opening", notifications.allNotifications[0].extras.getString("android.title"))
    }
}
