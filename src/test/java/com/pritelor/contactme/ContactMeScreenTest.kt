package com.pritelor.contactme

import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.test.core.app.ApplicationProvider
import com.galnevel.cestech.standin.EventBackendServer
import com.pritelor.contactme.view.ContactMeFragment
import com.pritelor.core.model.PreferenceHelper
import com.pritelor.proxy.auth.ProxyAttendeeApi
import com.selbero.azimov.Controller
import com.selbero.azimov.DualPanelActivity
import com.selbero.azimov.Loader
import com.selbero.azimov.R
import com.selbero.azimov.model.Model
import com.selbero.azimov.pojo.Nav
import com.selbero.azimov.util.ReplaceInfoUtil
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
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
 * remembers the request.
 */
@RunWith(RobolectricTestRunner::class)
class ContactMeScreenTest {

    private lateinit var server: EventBackendServer

    @Before
    fun setUp() {
        val context = ApplicationProvider.getApplicationContext<Controller>()
        val appFolder = File(Model.getAppFolder(context))
        for (folder in listOf(appFolder, File(appFolder, "schedule"), File(appFolder, "attendee"))) {
            ShadowStatFs.registerStats(folder, 1_000_000, 1_000_000, 1_000_000)
        }
        val network = context.getSystemService(ConnectivityManager::class.java)!!
        shadowOf(network).setNetworkCapabilities(network.activeNetwork,
            ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) })
        server = EventBackendServer(File(context.cacheDir, "server"))
        server.addEvent("demo", "Conference", "2026-12-14T09:00:00Z", "2026-12-16T18:00:00Z", "UTC", false)
        server.addMenuSection("demo", 1, "Event", 1)
        server.addMenuItem("demo", 1, 1, "Agenda", "/events", 1)
        server.proxy().addUser("ada", "secret")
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
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setClassName(ApplicationProvider.getApplicationContext<Controller>(), Loader::class.java.name)
        Robolectric.buildActivity(Loader::class.java, launch).setup()
        val main = follow(DualPanelActivity::class.java)

        var signedIn: Boolean? = null
        ProxyAttendeeApi().authenticate("ada", "secret").subscribe({ signedIn = it }, { throw AssertionError(it) })
        assertTrue(waitFor { signedIn })

        ReplaceInfoUtil.post(Nav("/contact_request").apply {
            originalSerial = "ex-42"
            category = "exhibitor"
        })
        val fragment = waitFor { main.supportFragmentManager.fragments.filterIsInstance<ContactMeFragment>().firstOrNull()?.takeIf { it.view != null } }
        val submit = fragment.requireView().findViewById<Button>(com.pritelor.contactme.R.id.submit_button)!!
        fragment.requireView().findViewById<EditText>(com.pritelor.contactme.R.id.text_box)!!.setText("Too short")
        assertFalse(submit.isEnabled)
        fragment.requireView().findViewById<EditText>(com.pritelor.contactme.R.id.text_box)!!.setText("Please call me about the demo")
        assertTrue(submit.isEnabled)
        submit.performClick()

        val request = JSONObject(waitFor { server.proxy().contactRequests().firstOrNull() })
        assertEquals("demo", request.getString("event"))
        assertEquals("ex-42", request.getJSONObject("data").getString("object_id"))
        assertEquals("Please call me about the demo", request.getJSONObject("data").getJSONObject("interest").getString("message"))
        waitFor { PreferenceHelper().getSyncPreference().getSet("contactRequests", null)?.takeIf { "exhibitorex-42" in it } }
    }

    private fun <T> waitFor(value: () -> T?): T {
        val deadline = System.currentTimeMillis() + 60_000
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            continueWithoutPlayServices()
            value()?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("timed out")
    }

    private fun <T : android.app.Activity> follow(type: Class<T>): T {
        val app = shadowOf(ApplicationProvider.getApplicationContext<Controller>())
        val deadline = System.currentTimeMillis() + 60_000
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            continueWithoutPlayServices()
            val next = app.nextStartedActivity
            if (next != null) {
                val started = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<android.app.Activity>, next).setup().get()
                if (type.isInstance(started)) return type.cast(started)!!
            }
            Thread.sleep(20)
        }
        throw AssertionError("no ${type.simpleName} started")
    }

    private fun continueWithoutPlayServices() {
        val dialog = ShadowDialog.getLatestDialog() as? AlertDialog ?: return
        val button = dialog.getButton(AlertDialog.BUTTON_NEGATIVE) ?: return
        val label = dialog.context.getString(R.string.google_play_services_continue_without)
        if (dialog.isShowing && button.text == label) button.performClick()
    }
}
