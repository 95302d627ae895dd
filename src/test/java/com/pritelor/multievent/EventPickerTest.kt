package com.pritelor.multievent

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.widget.EditText
import android.widget.ListView
import androidx.appcompat.app.AlertDialog
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.pritelor.core.activity.NavActivity
import com.pritelor.rest.RestStart
import com.selbero.azimov.DualPanelActivity
import com.selbero.azimov.Loader
import com.selbero.azimov.R
import com.selbero.azimov.model.Model
import com.selbero.azimov.services.AttendeeApi
import java.io.File
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/**
 * A start with no event of the app's own (the device is on MCC 001, whose resources blank
 * event_code): the Loader sends the user to the picker, which lists the cluster's events; choosing
 * one signs in to it, downloads its schedule database and opens the main screen with its menu;
 * signing out goes back to the picker.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "mcc001")
class EventPickerTest {

    @Test
    fun choosingAnEventFromTheListOpensItsMainScreen() {
        RestStart.connectNetwork()
        val server = RestStart.server().apply {
            addEvent("expo", "Expo", "2030-07-01T09:00:00Z", "2030-07-02T18:00:00Z", "UTC", false)
            addMenuSection("expo", 1, "Expo hall", 1)
            addMenuItem("expo", 1, 1, "Exhibitors", "/events", 1)
            addAttendee("expo", "ada", "secret", "Ada Lovelace")
            start(8765)
        }
        try {
            val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RestStart.context, Loader::class.java.name)
            Robolectric.buildActivity(Loader::class.java, launch).setup()
            val picker = follow(NavActivity::class.java)
            val list = picker.findViewById<ListView>(R.id.event_guide_list)!!
            assertTrue(RestStart.waitFor { RestStart.visibleText(list).let { "Conference" in it && "Expo" in it } })
            val expo = (0 until list.adapter.count).first { (list.adapter.getItem(it) as com.pritelor.multievent.view.EventViewModel).id == "expo" }
            list.performItemClick(null, expo, 0)
            // the app signs in to the chosen event before it starts on it
            lateinit var login: android.app.AlertDialog
            assertTrue(RestStart.waitFor { (ShadowDialog.getLatestDialog() as? android.app.AlertDialog)?.takeIf { it.isShowing }?.also { login = it } != null })
            login.findViewById<EditText>(R.id.login_username)!!.setText("ada")
            login.findViewById<EditText>(R.id.login_password)!!.setText("secret")
            login.getButton(DialogInterface.BUTTON_POSITIVE).performClick()

            val main = follow(DualPanelActivity::class.java)
            assertTrue(AttendeeApi.getInstance().isLoggedIn)
            main.findViewById<DrawerLayout>(R.id.dual_panel_drawer)!!.openDrawer(GravityCompat.START, false)
            val menu = RestStart.waitFor { "Exhibitors" in RestStart.visibleText(main.window.decorView) }
            assertTrue(RestStart.visibleText(main.window.decorView), menu)
            assertTrue(File(Model.getAppFolder(RestStart.context), "schedule/expo").isDirectory)

            // signing out takes the app back to the event list
            RestStart.open("/logout")
            val again = follow(NavActivity::class.java)
            assertTrue(RestStart.waitFor { RestStart.visibleText(again.findViewById<ListView>(R.id.event_guide_list)).let { "Conference" in it && "Expo" in it } })
        } finally {
            server.shutdown()
        }
    }

    /** Sets up each activity the app starts until one of [type] (answering the Play Services prompt as StartTest does). */
    private fun <T : Activity> follow(type: Class<T>): T {
        val app = shadowOf(RestStart.context)
        val deadline = System.currentTimeMillis() + 60_000
        while (System.currentTimeMillis() < deadline) {
            RestStart.idle()
            (ShadowDialog.getLatestDialog() as? AlertDialog)?.getButton(AlertDialog.BUTTON_NEGATIVE)
                ?.takeIf { it.isShown && it.text == RestStart.context.getString(R.string.google_play_services_continue_without) }
                ?.performClick()
            val next = app.nextStartedActivity ?: continue
            @Suppress("UNCHECKED_CAST")
            val started = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next).setup().get()
            if (type.isInstance(started)) return type.cast(started)!!
        }
        throw AssertionError("no ${type.simpleName} started")
    }
}
