package com.pritelor.auth.view

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import androidx.fragment.app.FragmentActivity
import androidx.test.core.app.ApplicationProvider
import com.galnevel.cestech.standin.EventBackendServer
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.model.Product
import com.selbero.azimov.Controller
import com.selbero.azimov.R
import com.selbero.azimov.model.Model
import com.selbero.azimov.services.AttendeeApi
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.io.File
import java.time.Duration

/** The login dialog signs in with a password that ends in a space, as typed (event-server stand-in on port 8765). */
@RunWith(RobolectricTestRunner::class)
class LoginPasswordSpaceTest {

    private lateinit var server: EventBackendServer

    @After
    fun tearDown() {
        server.shutdown()
    }

    @Test
    fun aPasswordEndingInASpaceSignsIn() {
        val context = ApplicationProvider.getApplicationContext<Controller>()
        val network = context.getSystemService(ConnectivityManager::class.java)!!
        // Gives the active network the internet capability so the app treats the device as online.
        shadowOf(network).setNetworkCapabilities(network.activeNetwork,
            ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) })
        (Product.getInstance().getAppComponent(AppInfoProvider::class.java) as AppInfoProvider).setEventCode("conf1")
        server = EventBackendServer(File(context.cacheDir, "server"))
        server.addEvent(Model.getPid(), "Conference", "2026-12-14T09:00:00Z", "2026-12-16T18:00:00Z", "UTC", true)
        // The stored password keeps its trailing space; the text typed further down must match it
        // character for character.
        server.addAttendee(Model.getPid(), "ada", "secret ", "Ada Lovelace")
        startOnConfiguredPort()

        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val login = LoginV2DialogFragment()
        login.show(activity.supportFragmentManager, "login")
        // The dialog is ready for input once the username/password container is visible.
        val view = waitFor { login.view?.takeIf { it.requireViewById<View>(R.id.username_password_container).visibility == View.VISIBLE } }
        view.requireViewById<EditText>(R.id.username).setText("ada")
        view.requireViewById<EditText>(R.id.password).setText("secret ")
        // Clicks only after the button becomes enabled, that is, once the app accepts both fields.
        waitFor { view.requireViewById<Button>(R.id.login_button).takeIf { it.isEnabled } }.performClick()

        // Sign-in is judged by the dialog no longer showing; on timeout the message adds the view
        // model's current state.
        waitFor({ "state " + login.viewModel.state.blockingFirst() }) { Unit.takeIf { login.dialog?.isShowing != true } }
        assertTrue(AttendeeApi.getInstance().isLoggedIn)
    }

    /** Runs the main looper (the app's background threads work meanwhile) until [value] gives non-null. */
    private fun <T> waitFor(message: () -> String = { "" }, value: () -> T?): T {
        // Each pass advances the main looper by 50 ms and checks value, then sleeps 20 ms of real
        // time so the app's other threads can progress; it gives up after 30 s.
        val deadline = System.currentTimeMillis() + 30_000
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            value()?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("timed out " + message())
    }

    /** Serves on the port the app's settings name, once other test runs on this machine have let it go. */
    private fun startOnConfiguredPort() {
        // Retries the bind every 200 ms; after 300 s the BindException is rethrown.
        val deadline = System.currentTimeMillis() + 300_000
        while (true) {
            try {
                server.start(8765)
                return
            } catch (e: java.net.BindException) {
                if (System.currentTimeMillis() > deadline) throw e
                Thread.sleep(200)
            }
        }
    }
}
