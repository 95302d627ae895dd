package com.pritelor.mediastream.feature.view

import android.Manifest
import android.app.Activity
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.test.core.app.ApplicationProvider
import com.galnevel.cestech.standin.EventBackendServer
import com.pritelor.core.model.Product
import com.pritelor.core.util.get
import com.pritelor.mediastream.component.MediaStreamAppComponent
import com.pritelor.mediastream.feature.domain.model.MediaStreamPlayerStatus
import com.pritelor.mediastream.feature.domain.usecase.MediaStreamNavigationSource
import com.pritelor.mediastream.feature.config.DefaultMediaStreamConfig
import com.pritelor.mediastream.feature.service.MediaStreamForegroundAppService
import com.pritelor.mediastream.feature.service.NOW_PLAYING_NOTIFICATION_ID
import com.pritelor.mediastream.feature.service.PriritoInstanceProvider
import com.pririto.sdk.PriritoSdkTest
import com.pririto.sdk.api.Pririto
import com.pririto.sdk.standin.NativeEngine
import com.pririto.sdk.standin.NativeEngineShadows
import com.pririto.sdk.standin.PriritoServer
import com.selbero.azimov.Controller
import com.selbero.azimov.DualPanelActivity
import com.selbero.azimov.Loader
import com.selbero.azimov.R
import com.selbero.azimov.model.Model
import com.selbero.azimov.pojo.Nav
import com.selbero.azimov.util.ReplaceInfoUtil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import com.pritelor.core.activity.NavActivity
import org.junit.Before
import androidx.lifecycle.ViewModelProvider
import com.pritelor.mediastream.component.MediaStreamVenuesScreenComponent
import com.pritelor.mediastream.feature.view.model.MediaStreamVenuesUiState
import com.pritelor.mediastream.feature.view.model.MediaStreamVenuesViewModel
import com.pritelor.mediastream.feature.view.venuelist.MediaStreamVenuesFragment
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowStatFs
import java.io.File
import java.time.Duration

/**
 * The four mediastream screens as the program opens them: started from the launcher against the event-server and
 * Pririto stand-ins, each screen opened through Nav (the bus, in a NavActivity of its own) or by the feature's own navigation.
 */
@RunWith(RobolectricTestRunner::class)
@Config(
    instrumentedPackages = ["com.pririto.sdk"], shadows = [
        NativeEngineShadows.ShadowJNICodec::class, NativeEngineShadows.ShadowJNITDEBridge::class,
        NativeEngineShadows.ShadowNativeSocketControl::class, NativeEngineShadows.ShadowGatewayRequest::class,
        NativeEngineShadows.ShadowNativeTranscription::class, NativeEngineShadows.ShadowPlayAudioEngine::class,
        NativeEngineShadows.ShadowPacketStormAnalyzer::class, NativeEngineShadows.ShadowUserAccount::class,
        NativeEngineShadows.ShadowWebSocket::class, NativeEngineShadows.ShadowLiveWebSocket::class,
        NativeEngineShadows.ShadowNativeLogging::class, PriritoSdkTest.ShadowResolvingNetwork::class]
)
class MediaStreamScreensTest {

    private lateinit var events: EventBackendServer
    private lateinit var pririto: PriritoServer
    private lateinit var app: Controller
    private lateinit var appService: ServiceController<MediaStreamForegroundAppService>
    private lateinit var main: DualPanelActivity
    private val network = ShadowNetwork.newInstance(100)
    private val answered = mutableSetOf<ConnectivityManager.NetworkCallback>()
    private val activities = mutableListOf<ActivityController<out Activity>>()

    @Before
    fun setUp() {
        app = ApplicationProvider.getApplicationContext()
        // Frames come at 60 Hz as the clock advances: the screens' endless animations (loading, playing) then never
        // run the main looper without end.
        ShadowChoreographer.setPaused(true)
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16))
        val appFolder = File(Model.getAppFolder(app))
        for (folder in listOf(appFolder, File(appFolder, "schedule"), File(appFolder, "attendee"))) {
            ShadowStatFs.registerStats(folder, 1_000_000, 1_000_000, 1_000_000)
        }
        events = EventBackendServer(File(app.cacheDir, "server"))
        events.addEvent("demo", "Conference", "2026-12-14T09:00:00Z", "2026-12-16T18:00:00Z", "UTC", false)
        events.addMenuSection("demo", 1, "Event", 1)
        // the start screen is a path no screen claims, so the player screens open over an empty main screen
        events.addMenuItem("demo", 1, 1, "Notes", "/notes_of_the_day", 1)
        events.start(8765)

        if (timber.log.Timber.treeCount == 0) timber.log.Timber.plant(timber.log.Timber.DebugTree())
        NativeEngine.reset()
        pririto = PriritoServer().start()
        pririto.addUser("demo", "demo")
        pririto.addVenue("7", "Main Hall", "Keynotes", true)
        pririto.addChannel("7", "Keynote", "3", "ws-at", "English", "Welcome to the keynote")
        pririto.addChannel("7", "Keynote", "4", "ws-at", "Deutsch", "Willkommen zur Keynote")
        pririto.addVenue("8", "Side Hall", "Talks", true)
        pririto.addChannel("8", "Panel", "5", "ws-at", "English", "Welcome to the panel")
        System.setProperty("pririto.api.url", pririto.baseUrl())
        System.setProperty("pririto.ws.url", pririto.webSocketUrl())
        System.setProperty("pririto.assets.url", pririto.assetsUrl())
        shadowOf(app).grantPermissions(
            Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.POST_NOTIFICATIONS
        )
        PriritoSdkTest.newProcess()
        // The SDK as the feature binds it (same process-wide instance), on a device whose network validates.
        PriritoInstanceProvider(DefaultMediaStreamConfig(app)).instance
        answerDevice()

        // The system runs the foreground player service the feature starts and binds.
        appService = Robolectric.buildService(MediaStreamForegroundAppService::class.java).create()
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, MediaStreamForegroundAppService::class.java), appService.get().onBind(null)
        )

        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClassName(app, Loader::class.java.name)
        activities += Robolectric.buildActivity(Loader::class.java, launch).setup()
        main = follow(DualPanelActivity::class.java)
    }

    @After
    fun tearDown() {
        // The activities end as the system would end them: the main screen leaves the Nav bus (a static one).
        activities.reversed().forEach { it.pause().stop().destroy() }
        appService.destroy()
        Pririto.getInstance().teardown()
        idle()
        pririto.stop()
        events.shutdown()
    }

    @Test
    fun venuesAndMixesOpenThroughNavAndAMixPlaysWithTheDetailsAndChannelsScreensFollowingIt() {
        ReplaceInfoUtil.post(Nav("/mediastream"))
        val venues = follow(NavActivity::class.java)
        await { venues.supportFragmentManager.findFragmentById(R.id.nav_activity_content) as? MediaStreamVenuesFragment }
        // The fragment's activity-scoped view model, as the screen shows it.
        val viewModel = ViewModelProvider(venues, MediaStreamVenuesScreenComponent(Product.getInstance()).viewModelFactory)
            .get(MediaStreamVenuesViewModel::class.java)
        val shown = await { viewModel.state.value as? MediaStreamVenuesUiState.Success }
        assertEquals(listOf("Main Hall", "Side Hall"), shown.items.map { it.title })

        // A venue's mixes open over the venues; after Back, the second venue shows its own mixes.
        click(await { node { it.text.contains("Main Hall") && it.clickable } })
        val first = follow(NavActivity::class.java)
        await { node { it.text.contains("Keynote") } }
        first.onBackPressedDispatcher.onBackPressed()
        click(await { node { it.text.contains("Side Hall") && it.clickable } })
        follow(NavActivity::class.java)
        await { node { it.text.contains("Panel") } }
        assertEquals(null, node { it.text.contains("Keynote") })

        // In the same start (one a JVM): a mix plays from its list, and the details and channels screens follow it.
        val component = Product.getInstance().get(MediaStreamAppComponent::class)
        ReplaceInfoUtil.post(Nav(Uri.parse("/mediastream_items?venue_id=7")))
        follow(NavActivity::class.java)
        val playButton = await { node { it.description.contains("Paused") && it.clickable } }
        click(playButton)
        until {
            pririto.subscribedStreams().contains("3") &&
                component.serviceProvider.serviceInstance?.playerState?.status == MediaStreamPlayerStatus.PLAYING
        }
        // the now-playing notification shows the mix's image, fetched from the stand-in
        until { shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(NOW_PLAYING_NOTIFICATION_ID)?.getLargeIcon() != null }

        // The side-menu player row opens the player by its path, with the channel's captions.
        component.navigateUseCase().invoke(MediaStreamNavigationSource.SIDE_MENU)
        val details = follow(NavActivity::class.java)
        await { node { it.text.contains("Welcome") } }
        val channelSelector = await { node { it.text.contains("English") && it.clickable } }
        click(channelSelector)
        follow(NavActivity::class.java)

        // "/mediastream_channels": picking another channel plays it.
        val german = await { node { it.text.contains("Deutsch") && it.clickable } }
        click(german)
        until { pririto.subscribedStreams().contains("4") }
        // The picked channel ends its own screen: the details show the channel, the main screen is still open.
        await { node { it.text.contains("Deutsch") && it.clickable } }
        assertTrue(front() == details && !main.isFinishing)
        component.serviceProvider.serviceInstance!!.stop()
        until { component.serviceProvider.serviceInstance?.playerState?.status == MediaStreamPlayerStatus.PAUSED }
    }

    // --- the program's start, as StartTest runs it

    private fun <T : Activity> follow(type: Class<T>): T {
        val shadowApp = shadowOf(app)
        val deadline = System.currentTimeMillis() + 60_000
        while (System.currentTimeMillis() < deadline) {
            idle()
            continueWithoutPlayServices()
            val next = shadowApp.nextStartedActivity
            if (next != null && next.component != null) {
                activities.last().pause()
                @Suppress("UNCHECKED_CAST")
                val controller = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next)
                activities += controller.setup()
                val started = controller.get()
                if (type.isInstance(started)) return type.cast(started)!!
            }
            Thread.sleep(20)
        }
        throw AssertionError("no ${type.simpleName} started")
    }

    private fun continueWithoutPlayServices() {
        val dialog = ShadowDialog.getLatestDialog() as? AlertDialog ?: return
        val button = dialog.getButton(AlertDialog.BUTTON_NEGATIVE) ?: return
        if (dialog.isShowing && button.text == dialog.context.getString(R.string.google_play_services_continue_without)) {
            button.performClick()
        }
    }

    // --- the device: main looper and frames, networks, the started foreground service

    private fun idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
        draw()
    }

    /** Compose lays out and updates its semantics when its views are drawn; Robolectric draws only when asked. */
    private fun draw() {
        if (!::main.isInitialized) return
        val root = front().window.decorView
        root.draw(Canvas(Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)))
    }

    /** The activity in front: one that finished (Back, its own finish()) leaves, and the one under it resumes. */
    private fun front(): Activity {
        while (activities.last().get().isFinishing) activities.removeAt(activities.lastIndex).pause().stop().destroy().also { activities.last().resume() }
        return activities.last().get()
    }

    private fun <T> await(find: () -> T?): T {
        val deadline = System.currentTimeMillis() + 30_000
        while (System.currentTimeMillis() < deadline) {
            idle()
            answerDevice()
            val found = find()
            if (found != null && found != false) return found
            Thread.sleep(20)
        }
        val logs = ShadowLog.getLogs().filter { it.type >= android.util.Log.DEBUG }.takeLast(80)
            .joinToString("\n") { it.tag + ": " + it.msg + " " + (it.throwable ?: "") }
        throw AssertionError("not reached; screen shows: " + nodes().map { it.text + "|" + it.description } +
            "\n" + logs)
    }

    private fun until(condition: () -> Boolean) {
        await { condition().takeIf { it } }
    }

    /** The device validates its network, joins the venue's network and runs the service the feature starts. */
    private fun answerDevice() {
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val caps = NetworkCapabilities.Builder()
            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED).build()
        // a request made anew (another venue's network after the first's) is answered anew
        answered.retainAll(shadowOf(cm).networkCallbacks)
        for (callback in shadowOf(cm).networkCallbacks.toList()) {
            if (!answered.add(callback)) continue
            if (callback.javaClass.simpleName == "PriritoNetwork") callback.onAvailable(network)
            else callback.onCapabilitiesChanged(network, caps)
        }
        while (true) {
            val started = shadowOf(app).nextStartedService ?: break
            if (started.component?.className == MediaStreamForegroundAppService::class.java.name) {
                appService.withIntent(started).startCommand(0, 1)
            }
        }
    }

    // --- Compose screens, drawn (Compose lays out when drawn), read and tapped through their semantics

    private class Node(val node: SemanticsNode) {
        val text: String = node.config.getOrNull(SemanticsProperties.Text)?.joinToString(" ") ?: ""
        val description: String = node.config.getOrNull(SemanticsProperties.ContentDescription)?.joinToString(" ") ?: ""
        val clickable: Boolean = node.config.getOrNull(SemanticsActions.OnClick) != null
    }

    private fun click(node: Node) {
        node.node.config[SemanticsActions.OnClick].action!!.invoke()
        idle()
    }

    /** The semantics of the Compose screens in the front activity's window (merged, as a user meets them). */
    private fun nodes(): List<Node> {
        val roots = mutableListOf<ViewRootForTest>()
        fun collect(v: View) {
            if (v is ViewRootForTest) roots += v
            if (v is ViewGroup) (0 until v.childCount).forEach { collect(v.getChildAt(it)) }
        }
        collect(front().window.decorView)
        val all = mutableListOf<Node>()
        fun walk(node: SemanticsNode) {
            all.add(Node(node))
            node.children.forEach { walk(it) }
        }
        roots.forEach { walk(it.semanticsOwner.rootSemanticsNode) }
        return all
    }

    private fun node(predicate: (Node) -> Boolean): Node? = nodes().firstOrNull(predicate)
}
