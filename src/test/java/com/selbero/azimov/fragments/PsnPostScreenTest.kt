package com.selbero.azimov.fragments

import android.widget.EditText
import com.pritelor.rest.RestStart
import com.selbero.azimov.R
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** /psn_post: a text and the screen's Post menu item send the post to the stand-in; /psn, which lists the stand-in's stream, shows it. */
@RunWith(RobolectricTestRunner::class)
class PsnPostScreenTest {

    private val server = RestStart.server().apply { setSetting("demo", "CONFIG_allow_invalid_attendees", "1") }

    @After
    fun tearDown() = server.shutdown()

    @Test
    fun postedTextIsListed() {
        server.start(8765)
        RestStart.connectNetwork()
        RestStart.launch()
        val post = RestStart.open("/psn_post")
        val screen = post.supportFragmentManager.findFragmentById(R.id.nav_activity_content)!!
        screen.requireView().findViewById<EditText>(R.id.et_message)!!.setText("See you at the keynote")
        assertTrue(shadowOf(post).clickMenuItem(R.id.menu_post))
        // the post is sent on its own thread: /psn is opened again until its stream has it
        var opens = 0
        var root = post.window.decorView
        val listed = RestStart.waitFor {
            if (opens++ % 25 == 0) root = RestStart.open("/psn").window.decorView
            RestStart.visibleText(root).contains("See you at the keynote")
        }
        assertTrue(RestStart.visibleText(root), listed)
    }
}
