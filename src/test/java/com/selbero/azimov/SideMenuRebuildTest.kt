package com.selbero.azimov

import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import com.galnevel.cestech.standin.EventBackendServer
import com.pritelor.core.navigation.view.viewholder.StandardMenuItemVH
import com.pritelor.library.mediastream.feature.view.sidemenu.MediaStreamPlayerMenuItemVH
import com.pritelor.rest.RestStart
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The side menu shows the media player's row under the section "Event"; a schedule update taken when the main
 * screen comes back to the front adds a section above them, and the rebuilt menu draws each row with its own
 * kind of row: "Event" where the player's row was, the player's row after it.
 */
@RunWith(RobolectricTestRunner::class)
class SideMenuRebuildTest {

    private lateinit var server: EventBackendServer

    @Before
    fun setUp() {
        server = RestStart.server()
        server.addMenuItem("demo", 1, 1, "Player", "/mediastream_player", 1)
        server.start(8765)
    }

    @After
    fun tearDown() {
        server.shutdown()
    }

    @Test
    fun rebuiltMenuDrawsEachRowWithItsOwnKind() {
        val main = RestStart.launch()
        main.findViewById<DrawerLayout>(R.id.dual_panel_drawer)!!.openDrawer(GravityCompat.START, false)
        val menu = main.findViewById<RecyclerView>(R.id.dual_panel_side_menu)!!
        assertTrue(RestStart.waitFor { menu.findViewHolderForAdapterPosition(1) is MediaStreamPlayerMenuItemVH })

        // a section "Live" above; two versions on, the server sends the whole schedule database
        server.addMenuSection("demo", 2, "Live", 0)
        server.addSession("demo", 2, "Keynote", "2030-06-01T10:00:00Z", "2030-06-01T11:00:00Z", true)
        server.addSession("demo", 3, "Closing", "2030-06-01T11:00:00Z", "2030-06-01T12:00:00Z", true)
        RestStart.open("/settings").onBackPressedDispatcher.onBackPressed()
        assertTrue(RestStart.front() == main)

        val event = { menu.findViewHolderForAdapterPosition(1) }
        assertTrue("${event()}", RestStart.waitFor { (event() as? StandardMenuItemVH)?.tvTitle?.text == "Event" })
        assertTrue(menu.findViewHolderForAdapterPosition(2) is MediaStreamPlayerMenuItemVH)
    }
}
