/*
 * Drives a signed-in save of the contact form from app launch to the server's Connect profile
 * store. setUp registers disk space for the app folder and its schedule and attendee folders, and
 * marks the active network as having internet. It seeds event demo, a menu and attendee ada, then
 * enables Connect with the server's own url as its base. The test signs in through AttendeeApi's
 * login dialog and builds ContactFormViewModel by hand from MagicBadgeAppComponent's parts. It
 * then loads the form, saves edited details and reads the one profile the server received. Every
 * wait goes through waitFor, which runs the main looper and dismisses the Play Services dialog
 * each round.
 */
package com.pritelor.feature.contactform

import android.content.DialogInterface
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.test.core.app.ApplicationProvider
import com.galnevel.cestech.standin.EventBackendServer
import com.pritelor.core.model.Product
import com.pritelor.domain.SaveProfileUseCase
import com.pritelor.domain.UploadProfilePhotoUseCase
import com.pritelor.feature.contactform.intent.ContactFormViewIntent
import com.pritelor.feature.contactform.view.ContactFormUiState
import com.pritelor.feature.magicbadge.MagicBadgeAppComponent
import com.pritelor.rest.RestStart
import com.selbero.azimov.Controller
import com.selbero.azimov.R
import com.selbero.azimov.services.AttendeeApi
import com.selbero.azimov.model.Model
import org.junit.After
import org.junit.Assert.assertEquals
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
 * From the program's start, a signed-in attendee fills in the contact form and saves it: the card
 * reaches the Connect service stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class ContactFormSaveTest {

    /**
     * Assigned in setUp, which runs before each test.
     */
    private lateinit var server: EventBackendServer

    @Before
    fun setUp() {
        // The application context is the Controller class, which Model.getAppFolder takes.
        val context = ApplicationProvider.getApplicationContext<Controller>()
        val appFolder = File(Model.getAppFolder(context))
        // Each of the three folders gets 1,000,000 total, free and available blocks, so a
        // free-space check on any of them finds room.
        for (folder in listOf(appFolder, File(appFolder, "schedule"), File(appFolder, "attendee"))) {
            ShadowStatFs.registerStats(folder, 1_000_000, 1_000_000, 1_000_000)
        }
        val network = context.getSystemService(ConnectivityManager::class.java)!!
        // The active network gets the INTERNET capability, so a connectivity check sees a
        // connection.
        shadowOf(network).setNetworkCapabilities(network.activeNetwork,
            ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) })
        server = EventBackendServer(File(context.cacheDir, "server"))
        server.addEvent("demo", "Conference", "2026-12-14T09:00:00Z", "2026-12-16T18:00:00Z", "UTC", false)
        server.addMenuSection("demo", 1, "Event", 1)
        server.addMenuItem("demo", 1, 1, "Agenda", "/events", 1)
        server.addAttendee("demo", "ada", "secret", "Ada Lovelace")
        // The settings are set after start; the Connect base url is this same server, so a saved
        // card lands in server.connect().
        server.start(8765)
        server.setSetting("demo", "CONFIG_attendee_connect_enabled", "true")
        server.setSetting("demo", "CONFIG_connect_service_base_url", server.url())
    }

    @After
    fun tearDown() {
        server.shutdown()
    }

    @Test
    fun savedFormReachesTheConnectService() {
        // The launched activity hosts the login dialog.
        val main = RestStart.launch()
        // the program's sign-in, as the badge and scanner screens start it: the login form, then the session steps
        var activated = false
        // Only success sets activated; onFail and onCancel do nothing, so a failed sign-in shows
        // up as a waitFor timeout.
        AttendeeApi.getInstance().login(main, object : AttendeeApi.OnAttendeeActivatedListener {
            override fun onAttendeeActivated(isActivation: Boolean) { activated = true }
            override fun onFail() {}
            override fun onCancel() {}
        })
        // The login dialog is the framework AlertDialog, while continueWithoutPlayServices looks
        // only at the appcompat one; takeIf yields null until the dialog is showing.
        val form = waitFor { (ShadowDialog.getLatestDialog() as? android.app.AlertDialog)?.takeIf { it.isShowing } }
        form.findViewById<EditText>(R.id.login_username)!!.setText("ada")
        form.findViewById<EditText>(R.id.login_password)!!.setText("secret")
        form.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // the form screen loads once the sign-in's session steps have activated the attendee
        waitFor { Unit.takeIf { activated && !form.isShowing } }

        // The component supplies the use cases, repository and auth delegate the view model needs.
        val connect = Product.getInstance().getAppComponent(MagicBadgeAppComponent::class.java)
        // Built directly, without a screen, so the test controls its intents.
        val viewModel = ContactFormViewModel(
            connect.getProfileDetailsUseCase, SaveProfileUseCase(connect.contactsRepository),
            UploadProfilePhotoUseCase(connect.contactsRepository), ContactFormValidator(),
            connect.authStateDelegate, connect.analyticsTrackUseCase
        )
        viewModel.onIntent(ContactFormViewIntent.Load)
        // Waits until the state leaves Loading; check then fails with the state in its message
        // unless it is Success.
        val loaded = waitFor { viewModel.contactFormUiState.value.takeIf { it != ContactFormUiState.Loading } }
        check(loaded is ContactFormUiState.Success) { "form: $loaded" }
        // copy keeps the loaded fields and replaces only the names, email and company.
        val details = loaded.contactDetails.copy(firstName = "Ada", lastName = "Lovelace", email = "ada@example.com", company = "Engines")
        viewModel.onIntent(ContactFormViewIntent.SaveForm(details))
        // Waits for a Success state whose isSaved is true.
        waitFor { (viewModel.contactFormUiState.value as? ContactFormUiState.Success)?.takeIf { it.isSaved } }

        // single() fails if the server holds no profile or more than one.
        val saved = server.connect().profiles().single()
        assertEquals("ada@example.com", saved.getString("email"))
        assertEquals("Engines", saved.getString("company"))
    }

    /**
     * Gives up after 60 seconds of wall-clock time. Each round idles the main looper for 50 ms of
     * Robolectric time, dismisses the Play Services dialog and returns the first non-null value.
     * It then sleeps 20 ms of real time so background threads can run, and throws AssertionError
     * at the deadline.
     */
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

    /**
     * Clicks the negative button only when the latest dialog is an appcompat AlertDialog that is
     * showing and whose negative button reads the continue-without label; otherwise it does
     * nothing.
     */
    private fun continueWithoutPlayServices() {
        val dialog = ShadowDialog.getLatestDialog() as? AlertDialog ?: return
        // getButton can return null when the dialog has no negative button.
        val button = dialog.getButton(AlertDialog.BUTTON_NEGATIVE) ?: return
        val label = dialog.context.getString(R.string.google_play_services_continue_without)
        if (dialog.isShowing && button.text == label) button.performClick()
    }
}
