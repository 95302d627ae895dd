package com.pritelor.rest

import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.test.core.app.ApplicationProvider
import com.galnevel.cestech.standin.EventBackendServer
import com.pritelor.actions.ActionComponent
import com.pritelor.actions.api.ActionModel
import com.pritelor.actions.api.ActionType
import com.pritelor.core.activity.NavActivity
import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.core.model.Product
import com.selbero.azimov.Controller
import com.selbero.azimov.DualPanelActivity
import com.selbero.azimov.Loader
import com.selbero.azimov.R
import com.selbero.azimov.model.Model
import com.selbero.azimov.pojo.Nav
import com.selbero.azimov.util.ReplaceInfoUtil
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.io.File
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowStatFs

/**
 * The program's start as StartTest runs it (Controller, then Loader from the launcher intent) against the
 * event-server stand-in on the port the app's API_url_prefix_secure names, for part rest's tests.
 */
object RestStart {

    val context: Controller get() = ApplicationProvider.getApplicationContext()

    /** The activities on the screen, the main screen first and the one in front last. */
    private val shown = mutableListOf<ActivityController<out Activity>>()

    /** A stand-in with the event "demo", its session 1 "Opening" and a menu section "Event". */
    fun server(): EventBackendServer {
        val appFolder = File(Model.getAppFolder(context))
        for (folder in listOf(appFolder, File(appFolder, "schedule"), File(appFolder, "attendee"))) {
            ShadowStatFs.registerStats(folder, 1_000_000, 1_000_000, 1_000_000)
        }
        return EventBackendServer(File(context.cacheDir, "server")).apply {
            addEvent("demo", "Conference", "2030-06-01T09:00:00Z", "2030-06-03T18:00:00Z", "UTC", false)
            addMenuSection("demo", 1, "Event", 1)
            addSession("demo", 1, "Opening", "2030-06-01T09:00:00Z", "2030-06-01T10:00:00Z", false)
        }
    }

    /** Runs the object's action of that type as its action view does (read off the main thread, then invoked); the last state. */
    fun invoke(type: ActionType, objectIdentifier: ObjectIdentifier): ActionModel {
        val actions = Product.getInstance().getAppComponent(ActionComponent::class.java)
        val states = Observable.fromCallable { actions.registry[type]!!.actionSource.getAction(objectIdentifier) }
            .subscribeOn(Schedulers.io())
            .flatMap { actions.actionInvocationUseCase.invokeAction(it) }
            .test()
        waitFor { states.await(1, java.util.concurrent.TimeUnit.MILLISECONDS) }
        return states.assertNoErrors().values().last()
    }

    /** Robolectric's network reads as disconnected; an ordinary phone's is connected to the internet. */
    fun connectNetwork() {
        val connectivity = context.getSystemService(ConnectivityManager::class.java)!!
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
    }

    /** Starts the program from the launcher and gives its main screen. */
    fun launch(): DualPanelActivity {
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setClassName(context, Loader::class.java.name)
        // an earlier start's activities (the class's previous test) pause, leaving the static bus
        shown.reversed().forEach { it.pause() }
        shown.clear()
        Robolectric.buildActivity(Loader::class.java, launch).setup()
        val app = shadowOf(context)
        val deadline = System.currentTimeMillis() + 60_000
        while (System.currentTimeMillis() < deadline) {
            idle()
            continueWithoutPlayServices()
            val next = app.nextStartedActivity
            if (next != null) {
                @Suppress("UNCHECKED_CAST")
                val type = Class.forName(next.component!!.className) as Class<Activity>
                val started = Robolectric.buildActivity(type, next).setup()
                (started.get() as? DualPanelActivity)?.let { shown += started; return it }
            }
        }
        throw AssertionError("no DualPanelActivity started")
    }

    /** Opens the path as the app's links do (ReplaceInfoUtil over the bus); gives the activity it opens in. */
    fun open(path: String) = open(Nav(path))

    fun open(nav: Nav): NavActivity {
        ReplaceInfoUtil.post(nav)
        return next()
    }

    /** The NavActivity the one in front started comes in front; the one under it pauses, as on a phone. */
    fun next(): NavActivity {
        idle()
        shown.lastOrNull()?.pause()
        // frames as the clock advances: a screen's endless animation then never keeps its setup's idling going
        ShadowChoreographer.setPaused(true)
        // its screen is added as its window attaches, at its first frame
        return Robolectric.buildActivity(NavActivity::class.java, shadowOf(context).nextStartedActivity).setup().also { shown += it; idle() }.get()
    }

    /** The activity in front: one that has finished (Back, its own finish()) leaves, and the one under it resumes. */
    fun front(): Activity {
        while (shown.last().get().isFinishing) shown.removeAt(shown.lastIndex).pause().stop().destroy().also { shown.last().resume() }
        return shown.last().get()
    }

    /** Runs the main looper (letting the app's threads work) until the condition holds or 20 s pass. */
    fun waitFor(condition: () -> Boolean): Boolean {
        val deadline = System.currentTimeMillis() + 20_000
        while (System.currentTimeMillis() < deadline) {
            idle()
            if (condition()) return true
        }
        return condition()
    }

    /** Runs the main looper's due tasks and lets 20 ms pass on its clock too (frames, delayed posts). */
    fun idle() {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20))
        Thread.sleep(20)
    }

    fun visibleText(view: View?): String = when {
        view == null || view.visibility != View.VISIBLE -> ""
        view is TextView -> view.text.toString() + "\n"
        view is ViewGroup -> (0 until view.childCount).joinToString("") { visibleText(view.getChildAt(it)) }
        else -> ""
    }

    /** Robolectric's device has no Play Services; the test goes on without, as such a phone's user would. */
    private fun continueWithoutPlayServices() {
        val dialog = ShadowDialog.getLatestDialog() as? AlertDialog ?: return
        val button = dialog.getButton(AlertDialog.BUTTON_NEGATIVE) ?: return
        val label = dialog.context.getString(R.string.google_play_services_continue_without)
        if (dialog.isShowing && button.text == label) button.performClick()
    }
}
