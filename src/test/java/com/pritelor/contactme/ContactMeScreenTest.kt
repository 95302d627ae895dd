package com.pritelor.contactme

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Looper
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.test.core.app.ApplicationProvider
import com.galnevel.cestech.standin.EventBackendServer
import com.pritelor.contactme.view.ContactMeFragment
import com.pritelor.core.model.PreferenceHelper
import com.pritelor.proxy.auth.ProxyAttendeeApi
import com.pritelor.rest.RestStart
import com.selbero.azimov.Controller
import com.selbero.azimov.R
import com.selbero.azimov.model.Model
import com.selbero.azimov.pojo.Nav
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowStatFs
import java.io.File
import java.time.Duration

/**
 * From the program's start, an attendee signed in through the customer proxy opens /contact_request
 * for an exhibitor, writes a message and sends it: the proxy stand-in receives it and the app
 * remembers the request, and the request's screen closes onto the details page it was opened from.
 */
@RunWith(RobolectricTestRunner::class)
class ContactMeScreenTest {

    private lateinit var server: EventBackendServer

    @Before
    fun setUp() {
        val context = ApplicationProvider.getApplicationContext<Controller>()
        val appFolder = File(Model.getAppFolder(context))
        for (folder in listOf(appFolder, File(appFolder, "schedule"), File(appFolder, "attendee"))) {
            // Registers storage stats for the app folder and two subfolders, so disk-space checks
            // under Robolectric see usable space.
            ShadowStatFs.registerStats(folder, 1_000_000, 1_000_000, 1_000_000)
        }
        val network = context.getSystemService(ConnectivityManager::class.java)!!
        shadowOf(network).setNetworkCapabilities(network.activeNetwork,
            ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) })
        server = EventBackendServer(File(context.cacheDir, "server"))
        server.addEvent("demo", "Conference", "2026-12-14T09:00:00Z", "2026-12-16T18:00:00Z", "UTC", false)
        server.addMenuSection("demo", 1, "Event", 1)
        server.addMenuItem("demo", 1, 1, "Agenda", "/events", 1)
        server.addSession("demo", 1, "Opening", "2026-12-14T09:00:00Z", "2026-12-14T10:00:00Z", false)
        server.proxy().addUser("ada", "secret")
        // The settings are written after the server has started, so the server is already running
        // when they are set.
        server.start(8765)
        server.setSetting("demo", "auth_source", "proxy")
        server.setSetting("demo", "CONFIG_proxy_url", server.url() + "proxy/")
    }

    @After
    fun tearDown() {
        server.shutdown()
    }

    @Test
    fun signedInAttendeeSendsAContactRequest() {
        RestStart.launch()

        var signedIn: Boolean? = null
        // signedIn stays null until the result arrives, so waitFor keeps polling; an error fails
        // the test, and assertTrue then requires the result to be true.
        ProxyAttendeeApi().authenticate("ada", "secret").subscribe({ signedIn = it }, { throw AssertionError(it) })
        assertTrue(waitFor { signedIn })

        // a details page, whose contact-me section opens the request's screen over it
        val details = RestStart.open(Nav(Uri.parse("/event/1")))
        // The serial and category set here come back as the request's object_id and, joined as
        // category plus serial, as the remembered key checked below.
        val contactMe = RestStart.open(Nav("/contact_request").apply {
            originalSerial = "ex-42"
            category = "exhibitor"
        })
        val fragment = waitFor { contactMe.supportFragmentManager.fragments.filterIsInstance<ContactMeFragment>().firstOrNull()?.takeIf { it.view != null } }
        val submit = fragment.requireView().findViewById<Button>(com.pritelor.contactme.R.id.submit_button)!!
        // A short message keeps submit disabled and the longer one enables it, so the button
        // follows the text box's content.
        fragment.requireView().findViewById<EditText>(com.pritelor.contactme.R.id.text_box)!!.setText("Too short")
        assertFalse(submit.isEnabled)
        fragment.requireView().findViewById<EditText>(com.pritelor.contactme.R.id.text_box)!!.setText("Please call me about the demo")
        assertTrue(submit.isEnabled)
        submit.performClick()

        val request = JSONObject(waitFor { server.proxy().contactRequests().firstOrNull() })
        assertEquals("demo", request.getString("event"))
        assertEquals("ex-42", request.getJSONObject("data").getString("object_id"))
        assertEquals("Please call me about the demo", request.getJSONObject("data").getJSONObject("interest").getString("message"))
        // The request is remembered once the sync preference's contactRequests set holds
        // "exhibitorex-42".
        waitFor { PreferenceHelper().getSyncPreference().getSet("contactRequests", null)?.takeIf { "exhibitorex-42" in it } }
        // the sent request closes its own screen: the details page is in front again
        assertEquals(details, waitFor { RestStart.front().takeIf { contactMe.isFinishing } })
    }

    private fun <T> waitFor(value: () -> T?): T {
        // Same polling as in the other tests but allows 60 s, and it clears the Play services
        // prompt on every pass so the flow is not blocked.
        val deadline = System.currentTimeMillis() + 60_000
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            continueWithoutPlayServices()
            value()?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("timed out")
    }

    private fun continueWithoutPlayServices() {
        // Acts only on the latest dialog when it is an AlertDialog that is showing and whose
        // negative button carries the continue-without-Play-services label.
        val dialog = ShadowDialog.getLatestDialog() as? AlertDialog ?: return
        val button = dialog.getButton(AlertDialog.BUTTON_NEGATIVE) ?: return
        val label = dialog.context.getString(R.string.google_play_services_continue_without)
        if (dialog.isShowing && button.text == label) button.performClick()
    }
}
