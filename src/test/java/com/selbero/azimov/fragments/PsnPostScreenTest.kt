package com.selbero.azimov.fragments

import android.app.Activity
import android.view.View
import android.widget.EditText
import com.pritelor.rest.RestStart
import com.selbero.azimov.R
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * /psn (the side menu's entry): its Post item opens /psn_post over it, whose own Post item in its action bar sends
 * the text to the stand-in; /psn, which lists the stand-in's stream, shows it.
 */
@RunWith(RobolectricTestRunner::class)
class PsnPostScreenTest {

    private val server = RestStart.server().apply {
        setSetting("demo", "CONFIG_allow_invalid_attendees", "1")
        addMenuItem("demo", 1, 1, "Social", "/psn", 1)
    }

    @After
    fun tearDown() = server.shutdown()

    /** Taps the item's view in the activity's action bar, once it shows. */
    private fun tap(activity: Activity, item: Int) =
        assertTrue(RestStart.waitFor { activity.findViewById<View>(item)?.isShown == true } && activity.findViewById<View>(item)!!.performClick())

    @Test
    fun postedTextIsListed() {
        server.start(8765)
        RestStart.connectNetwork()
        val main = RestStart.launch()
        tap(main, R.id.menu_item_post)
        val post = RestStart.next()
        val screen = post.supportFragmentManager.findFragmentById(R.id.nav_activity_content)!!
        screen.requireView().findViewById<EditText>(R.id.et_message)!!.setText("See you at the keynote")
        tap(post, R.id.menu_post)
        // /psn_post closes; the post is sent on its own thread: /psn is opened again until its stream has it
        assertTrue(post.isFinishing && RestStart.front() == main)
        var opens = 0
        var root = main.window.decorView
        val listed = RestStart.waitFor {
            if (++opens % 25 == 0) root = RestStart.open("/psn").window.decorView
            RestStart.visibleText(root).contains("See you at the keynote")
        }
        assertTrue(RestStart.visibleText(root), listed)
    }
}
