package com.pritelor.library.feature.today

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.work.Configuration
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import com.galnevel.cestech.standin.EventBackendServer
import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.core.model.ObjectType
import com.pritelor.interests.action.InterestActionType
import com.pritelor.library.feature.today.view.TodayFragment
import com.pritelor.rest.RestStart
import com.selbero.azimov.model.Event
import com.selbero.azimov.model.canonicalType
import com.selbero.azimov.services.AttendeeApi
import java.time.ZoneOffset
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * From the program's start, a signed-in attendee marks an interest in a session of today and one of tomorrow:
 * /today, opened after, lists both, not the session left unmarked.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp") // a tall phone: the list's both days show without scrolling
class TodayAgendaTest {

    private val server: EventBackendServer = RestStart.server()

    @After
    fun tearDown() = server.shutdown()

    @Test
    fun todayListsTheSessionsOfInterest() {
        WorkManagerTestInitHelper.initializeTestWorkManager(RestStart.context,
            Configuration.Builder().setExecutor(SynchronousExecutor()).build())
        RestStart.connectNetwork()
        shadowOf(RestStart.context).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS)
        val today = ZonedDateTime.now(ZoneOffset.UTC).truncatedTo(ChronoUnit.DAYS)
        fun at(time: ZonedDateTime) = DateTimeFormatter.ISO_INSTANT.format(time)
        // today's runs from midnight to an hour from now; tomorrow's two from 10:00 and 12:00; interests are marked
        // before /today opens
        server.addSession("demo", 2, "Today Talk", at(today), at(ZonedDateTime.now(ZoneOffset.UTC).plusHours(1).withNano(0)), false)
        server.addSession("demo", 3, "Tomorrow Talk", at(today.plusHours(34)), at(today.plusHours(35)), false)
        server.addSession("demo", 4, "Unmarked Talk", at(today.plusHours(36)), at(today.plusHours(37)), false)
        server.addAttendee("demo", "ada", "secret", "Ada")
        server.start(8765)
        RestStart.launch()
        var signedIn = false
        AttendeeApi.getInstance().login("ada", "secret").subscribe({ signedIn = true }, { throw AssertionError(it) })
        assertTrue(RestStart.waitFor { signedIn })
        for (session in listOf(2, 3)) {
            RestStart.invoke(InterestActionType, ObjectIdentifier(ObjectType(Event(1).canonicalType()), "$session"))
        }
        val main = RestStart.open("/today")
        val root = main.window.decorView
        val canvas = Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888))
        var text = ""
        fun shown(): String {
            root.draw(canvas)
            return RestStart.visibleText(main.supportFragmentManager.fragments.filterIsInstance<TodayFragment>().firstOrNull()?.view)
        }
        assertTrue(RestStart.waitFor { "Schedule card" in shown() })
        // the schedule database is downloaded and opened first: slow on a loaded machine
        val shown = (1..4).any {
            RestStart.waitFor {
                text = shown()
                "Today Talk" in text && "Tomorrow Talk" in text
            }
        }
        assertTrue(text, shown && "Unmarked Talk" !in text)
    }
}
