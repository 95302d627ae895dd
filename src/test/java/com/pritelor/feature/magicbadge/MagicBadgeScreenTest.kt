/*
 * Runs the whole program under Robolectric against a local EventBackendServer and checks the badge
 * screen of a signed-in attendee. setUp gives the app's folders disk space and the network
 * internet access, then loads the server and points the program's Connect settings at it. The test
 * launches Loader, follows the started activities to DualPanelActivity, signs in and opens
 * /magicbadge. It then polls the fragment's Compose semantics and the view model's state. waitFor
 * and follow share one polling step: run the main looper for 50 ms, dismiss the Play services
 * prompt, check, then sleep 20 ms, for up to 60 s.
 */
package com.pritelor.feature.magicbadge

import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.test.core.app.ApplicationProvider
import com.galnevel.cestech.standin.EventBackendServer
import com.pritelor.auth.AuthAppComponent
import com.pritelor.core.model.Product
import com.pritelor.feature.magicbadge.view.MagicBadgeFragment
import com.pritelor.feature.magicbadge.view.MagicBadgeUiState
import com.selbero.azimov.Controller
import com.selbero.azimov.DualPanelActivity
import com.selbero.azimov.Loader
import com.selbero.azimov.R
import com.selbero.azimov.model.Model
import com.selbero.azimov.pojo.Nav
import com.pritelor.rest.RestStart
import org.junit.After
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
 * From the program's start, a signed-in attendee opens /magicbadge: the badge shows the code made
 * from the badge and seed the Connect service stand-in hands out, under the name on their contact
 * card (synced before the screen asks for it, so the service answers that ask with 304).
 */
@RunWith(RobolectricTestRunner::class)
class MagicBadgeScreenTest {

    private lateinit var server: EventBackendServer

    @Before
    fun setUp() {
        val context = ApplicationProvider.getApplicationContext<Controller>()
        val appFolder = File(Model.getAppFolder(context))
        for (folder in listOf(appFolder, File(appFolder, "schedule"), File(appFolder, "attendee"))) {
            // registerStats(path, blockCount, freeBlocks, availableBlocks) makes each of the three
            // folders report 1,000,000 blocks, all of them free.
            ShadowStatFs.registerStats(folder, 1_000_000, 1_000_000, 1_000_000)
        }
        val network = context.getSystemService(ConnectivityManager::class.java)!!
        // With NET_CAPABILITY_INTERNET on the active network, connectivity checks read as online.
        shadowOf(network).setNetworkCapabilities(network.activeNetwork,
            ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) })
        server = EventBackendServer(File(context.cacheDir, "server"))
        server.addEvent("demo", "Conference", "2026-12-14T09:00:00Z", "2026-12-16T18:00:00Z", "UTC", false)
        server.addMenuSection("demo", 1, "Event", 1)
        // the start screen is a path no screen claims, so the badge opens over an empty main screen
        server.addMenuItem("demo", 1, 1, "Notes", "/notes_of_the_day", 1)
        server.addAttendee("demo", "ada", "secret", "Ada Lovelace")
        // Profile "1000" is the first attendee added, and it supplies the name the badge screen
        // shows.
        server.connect().addProfile("1000", "Ada", "Lovelace", "Analyst", "Engines")
        server.start(8765)
        server.setSetting("demo", "CONFIG_attendee_connect_enabled", "true")
        // The second setting hands the program this server's own URL as its Connect service base.
        server.setSetting("demo", "CONFIG_connect_service_base_url", server.url())
    }

    @After
    fun tearDown() {
        server.shutdown()
    }

    @Test
    fun signedInAttendeeSeesTheirBadgeCode() {
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setClassName(ApplicationProvider.getApplicationContext<Controller>(), Loader::class.java.name)
        Robolectric.buildActivity(Loader::class.java, launch).setup()
        follow(DualPanelActivity::class.java)

        var signedIn = false
        Product.getInstance().getAppComponent(AuthAppComponent::class.java).provider.get()
            .login("ada", "secret").subscribe({ signedIn = true }, { throw AssertionError(it) })
        // Only a successful login sets signedIn. takeIf gives null until the flag is true, so
        // waitFor keeps polling until then.
        waitFor { Unit.takeIf { signedIn } }

        val main = RestStart.open(Nav("/magicbadge"))
        // The fragment is looked up by type on each poll, because it may not be attached yet when
        // open returns.
        val fragment = waitFor { main.supportFragmentManager.fragments.filterIsInstance<MagicBadgeFragment>().firstOrNull() }
        // the code's image is only composed once its bitmap is drawn
        waitFor({ "shown: " + semantics(fragment.view) }) { semantics(fragment.view).firstOrNull { it == "QR code" } }
        // ViewModelProvider with the activity as owner returns the activity-scoped
        // MagicBadgeViewModel, and creates one if none exists yet.
        val state = androidx.lifecycle.ViewModelProvider(main)[MagicBadgeViewModel::class.java].magicBadgeUiState.value
        // Fails with ClassCastException if the state is not Success, and with NullPointerException
        // if it carries no code.
        val code = (state as MagicBadgeUiState.Success).code!!
        // A code such as serial=1000&badge_data=badge.3.a1-f0&otp=123456&t=42 matches: digits for
        // serial and t, "badge." then digits, a dot and hex with dashes, and a six-digit otp.
        assertTrue(code, Regex("serial=\\d+&badge_data=badge\\.\\d+\\.[-0-9a-f]+&otp=\\d{6}&t=\\d+").matches(code))
        waitFor({ "shown: " + semantics(fragment.view) }) { semantics(fragment.view).firstOrNull { it == "Ada Lovelace" } }
    }

    /** The texts and content descriptions the Compose screen under [view] shows. */
    private fun semantics(view: View?): List<String> {
        val roots = mutableListOf<ViewRootForTest>()
        // Gathers every Compose host under the view, depth first; a null view gives an empty list.
        fun collect(v: View?) {
            if (v is ViewRootForTest) roots += v
            if (v is ViewGroup) (0 until v.childCount).forEach { collect(v.getChildAt(it)) }
        }
        collect(view)
        val out = mutableListOf<String>()
        fun walk(node: SemanticsNode) {
            node.config.getOrNull(SemanticsProperties.Text)?.forEach { out += it.text }
            node.config.getOrNull(SemanticsProperties.ContentDescription)?.forEach { out += it }
            node.children.forEach { walk(it) }
        }
        // The unmerged tree keeps each text and description as its own entry, in root order and
        // then preorder.
        roots.forEach { walk(it.semanticsOwner.unmergedRootSemanticsNode) }
        return out
    }

    /**
     * The main looper is advanced 50 ms per pass, and the 20 ms real sleep lets other threads,
     * such as network calls, finish. The message is built only once the deadline passes.
     */
    private fun <T> waitFor(message: () -> String = { "" }, value: () -> T?): T {
        val deadline = System.currentTimeMillis() + 60_000
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            continueWithoutPlayServices()
            value()?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("timed out " + message())
    }

    private fun <T : android.app.Activity> follow(type: Class<T>): T {
        val app = shadowOf(ApplicationProvider.getApplicationContext<Controller>())
        val deadline = System.currentTimeMillis() + 60_000
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            continueWithoutPlayServices()
            // nextStartedActivity takes the intent off the queue, so every started activity,
            // including ones of another type, is built and set up once.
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
        // Only the latest dialog is checked. Its negative button is clicked only while it shows
        // and reads as continuing without Google Play services.
        val dialog = ShadowDialog.getLatestDialog() as? AlertDialog ?: return
        val button = dialog.getButton(AlertDialog.BUTTON_NEGATIVE) ?: return
        val label = dialog.context.getString(R.string.google_play_services_continue_without)
        if (dialog.isShowing && button.text == label) button.performClick()
    }
}
