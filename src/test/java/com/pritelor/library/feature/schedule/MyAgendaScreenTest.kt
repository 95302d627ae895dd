package com.pritelor.library.feature.schedule

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import androidx.work.Configuration
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import com.galnevel.cestech.standin.EventBackendServer
import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.core.model.ObjectType
import com.pritelor.interests.action.InterestActionType
import com.pritelor.library.feature.schedule.view.ScheduleFragment
import com.pritelor.rest.RestStart
import com.selbero.azimov.model.Event
import com.selbero.azimov.model.canonicalType
import com.selbero.azimov.services.AttendeeApi
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * From the program's start, a signed-in attendee marks an interest in one session and opens the
 * schedule's My Agenda tab (`/events?page=my_agenda`, the menu's first entry): the tab lists that session, not the other.
 */
@RunWith(RobolectricTestRunner::class)
class MyAgendaScreenTest {

    /**
     * Created with the test instance, so setUp can add rows to it; it serves nothing until
     * start(8765) is called.
     */
    private val server: EventBackendServer = RestStart.server()

    @Before
    fun setUp() {
        // With a SynchronousExecutor, WorkManager runs enqueued work on the thread that enqueues
        // it, so that work finishes inside the test's idle rounds.
        WorkManagerTestInitHelper.initializeTestWorkManager(RestStart.context,
            Configuration.Builder().setExecutor(SynchronousExecutor()).build())
        RestStart.connectNetwork()
        shadowOf(RestStart.context).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS)
        // Serial 2 is the session that must stay off the tab; the interest below goes on event 1.
        server.addSession("demo", 2, "Closing Panel", "2030-06-02T15:00:00Z", "2030-06-02T16:00:00Z", false)
        server.addAttendee("demo", "ada", "secret", "Ada")
        // The menu entry's path chooses the schedule's My Agenda page.
        server.addMenuItem("demo", 1, 1, "My Agenda", "/events?page=my_agenda", 1)
        // Started after every row is added.
        server.start(8765)
    }

    @After
    fun tearDown() = server.shutdown()

    @Test
    fun myAgendaTabListsTheSessionOfInterest() {
        val main = RestStart.launch()
        var signedIn = false
        // Login is asynchronous: success sets the flag, and an error is rethrown as an
        // AssertionError from the error callback.
        AttendeeApi.getInstance().login("ada", "secret").subscribe({ signedIn = true }, { throw AssertionError(it) })
        assertTrue(RestStart.waitFor { signedIn })
        // Marks event 1 as an interest, identified by its canonical type and the id "1".
        RestStart.invoke(InterestActionType, ObjectIdentifier(ObjectType(Event(1).canonicalType()), "1"))

        val root = main.window.decorView
        // Bitmap.createBitmap throws on a zero width or height, so each side is raised to at least
        // 1 while the window is not yet laid out.
        val canvas = Canvas(Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888))
        var text = ""
        var fragment: ScheduleFragment? = null
        // the schedule database is downloaded and opened first: slow on a loaded machine
        val shown = waitLong {
            // Drawing forces layout, which Robolectric does not do on its own.
            root.draw(canvas)
            // Looked up again on each round because the fragment can be added after the first
            // round.
            fragment = main.supportFragmentManager.fragments.filterIsInstance<ScheduleFragment>().firstOrNull()
            // Reading only the shown page keeps text from neighbouring tabs that the pager holds
            // out of the check.
            text = RestStart.visibleText(currentPage(fragment?.view))
            "Opening" in text
        }
        val pager = find(fragment?.view)
        // On failure, the message gives the pager's position, its page count and all of the
        // fragment's text.
        assertTrue("$text / page ${pager?.currentItem} of ${pager?.adapter?.itemCount}: " + RestStart.visibleText(fragment?.view), shown)
        assertTrue(text, "Closing Panel" !in text)
    }

    /** The page the schedule's pager shows. */
    private fun currentPage(view: View?): View? {
        // Returns null when no pager is found yet.
        val pager = find(view) ?: return null
        // The cast relies on the pager's first child being its internal RecyclerView.
        val pages = pager.getChildAt(0) as RecyclerView
        // Returns null while no holder is bound at the pager's current position.
        return pages.findViewHolderForAdapterPosition(pager.currentItem)?.itemView
    }

    /**
     * Depth-first search in child order. A ViewPager2 is returned as it is, without searching its
     * children.
     */
    private fun find(view: View?): ViewPager2? = when (view) {
        is ViewPager2 -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it)) }
        else -> null
    }

    /**
     * Polls the condition until it holds or 90 seconds pass, calling RestStart.idle between
     * checks. The condition is evaluated once more at the end, so its side effects reflect the
     * last round.
     */
    private fun waitLong(condition: () -> Boolean): Boolean {
        val deadline = System.currentTimeMillis() + 90_000
        while (!condition() && System.currentTimeMillis() < deadline) RestStart.idle()
        return condition()
    }
}
