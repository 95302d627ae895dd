package com.pritelor.library.feature.schedule

import android.content.ContentValues
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.galnevel.cestech.standin.EventBackendServer
import com.pritelor.rest.RestStart
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/**
 * From the program's start, the schedule's easy filters `Heritage` (a session category) and `Hands-on` (a top
 * filter over Pottery and Weaving): both chips show, the grouped one as a button with its badge; a tap on Heritage
 * keeps its session only, a second tap all of them; a tap on Hands-on opens its bottom sheet with Pottery and Weaving,
 * and Pottery chosen and applied keeps its session only; nothing is thrown.
 */
// a screen tall enough for the day's rows: the list lays out only the rows it shows
@Config(qualifiers = "h1000dp")
@RunWith(RobolectricTestRunner::class)
class EasyFilterChipsTest {

    private val server: EventBackendServer = RestStart.server()

    @After
    fun tearDown() = server.shutdown()

    @Test
    fun easyFilterChipsShowAndFilterTheSchedule() {
        server.setSetting("demo", "CONFIG_schedule_easy_filters", """[{"id":"21","name":"Heritage"},{"id":"95","name":"Hands-on"}]""")
        server.addMenuItem("demo", 1, 1, "Agenda", "/events", 1)
        row("top_filter", "serial" to 95L, "name" to "Hands-on", "priority" to 1L)
        for ((serial, name, session) in listOf(Triple(21L, "Heritage", "Old Town Walk"), Triple(31L, "Pottery", "Clay Class"),
            Triple(32L, "Weaving", "Loom Class"))) {
            row("event_category", "serial" to serial, "name" to name, "top_filter_ref" to if (serial == 21L) null else 95L)
            row("event_category_closure", "parent_ref" to serial, "child_ref" to serial)
            row("event_event_category_links", "event" to serial, "event_category" to serial)
            val hour = serial / 2 // 10, 15, 16
            server.addSession("demo", serial, session, "2030-06-01T$hour:00:00Z", "2030-06-01T$hour:30:00Z", false)
        }
        val errors = mutableListOf<Throwable>()
        RxJavaPlugins.setErrorHandler { errors += it }
        server.start(8765)
        val root = RestStart.launch().window.decorView
        val sessions = listOf("Opening", "Old Town Walk", "Clay Class", "Loom Class")
        fun shown(vararg expected: String) = waitLong { sessions.filter { it in text(root) } == expected.toList() }

        assertTrue(text(root), shown(*sessions.toTypedArray()) && waitLong { "Hands-on" in text(root) })
        assertTrue(find(root, "Hands-on").findViewById<View>(R.id.badge) != null)
        assertTrue(find(root, "Heritage").performClick())
        assertTrue(text(root), shown("Old Town Walk"))
        assertTrue(find(root, "Heritage").performClick())
        assertTrue(text(root), shown(*sessions.toTypedArray()))
        // the grouped chip opens its bottom sheet (a dialog window), titled with its name
        assertTrue(find(root, "Hands-on").performClick())
        assertTrue(waitLong { ShadowDialog.getLatestDialog()?.let { it.isShowing && "Hands-on" in semantics(it.window?.decorView) } == true })
        // its two categories; Pottery chosen and applied keeps Pottery's session only
        val sheet = ShadowDialog.getLatestDialog().window!!.decorView
        assertTrue(text(sheet), waitLong { "Pottery" in text(sheet) && "Weaving" in text(sheet) })
        find(sheet, "Pottery").performClick()
        assertTrue(semantics(sheet).toString(), waitLong { click(sheet, "Show 1 session") })
        assertTrue(text(root), shown("Clay Class"))
        assertEquals(emptyList<Throwable>(), errors)
    }

    private fun row(table: String, vararg values: Pair<String, Any?>) = server.addScheduleRow("demo", table, null,
        ContentValues().apply { for ((key, value) in values) if (value is String) put(key, value) else put(key, value as Long?) })

    /** The view a tap on the shown text reaches. */
    private fun find(root: View, label: String): View {
        val found = ArrayList<View>().also { root.findViewsWithText(it, label, View.FIND_VIEWS_WITH_TEXT) }
        return generateSequence(found.first { it.isShown }) { it.parent as? View }.first { it.isClickable }
    }

    /** The text the window shows, drawn first: Compose lays out the views it hosts when it draws. */
    private fun text(view: View?): String {
        val root = view?.rootView ?: return ""
        runCatching { root.draw(Canvas(Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888))) }
        return RestStart.visibleText(root)
    }

    /** Taps the enabled Compose node under [view] that shows [label]; false if there is none. */
    private fun click(view: View?, label: String): Boolean {
        fun find(node: SemanticsNode): SemanticsNode? =
            if (node.config.getOrNull(SemanticsProperties.Text)?.any { it.text == label } == true) node
            else node.children.firstNotNullOfOrNull { find(it) }
        val owners = generateSequence(listOf(view)) { level -> level.flatMap { v -> (v as? ViewGroup)?.let { g -> (0 until g.childCount).map { g.getChildAt(it) } }.orEmpty() }.ifEmpty { null } }
        val node = owners.flatten().filterIsInstance<ViewRootForTest>().firstNotNullOfOrNull { find(it.semanticsOwner.unmergedRootSemanticsNode) }
        val button = generateSequence(node) { it.parent }.firstOrNull { SemanticsActions.OnClick in it.config } ?: return false
        if (SemanticsProperties.Disabled in button.config) return false
        return button.config[SemanticsActions.OnClick].action?.invoke() == true
    }

    /** The texts of the Compose content under [view]. */
    private fun semantics(view: View?): List<String> {
        val out = mutableListOf<String>()
        fun walk(node: SemanticsNode) {
            node.config.getOrNull(SemanticsProperties.Text)?.forEach { out += it.text }
            node.children.forEach { walk(it) }
        }
        fun collect(v: View?) {
            if (v is ViewRootForTest) walk(v.semanticsOwner.unmergedRootSemanticsNode)
            if (v is ViewGroup) (0 until v.childCount).forEach { collect(v.getChildAt(it)) }
        }
        collect(view)
        return out
    }

    private fun waitLong(condition: () -> Boolean): Boolean {
        val deadline = System.currentTimeMillis() + 90_000
        while (!condition() && System.currentTimeMillis() < deadline) RestStart.idle()
        return condition()
    }
}
