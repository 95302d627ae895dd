package com.pritelor.entitylist

import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.galnevel.cestech.standin.EventBackendServer
import com.pritelor.entitylist.feature.entitylist.view.EntityListFragment
import com.pritelor.rest.RestStart
import com.selbero.azimov.R
import com.selbero.azimov.pojo.Nav
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * From the program's start, the exhibitors list's filters screen narrows the list (a class of its own: each
 * program start runs in a JVM of its own).
 */
@RunWith(RobolectricTestRunner::class)
class EntityListFiltersTest {

    private val server: EventBackendServer = RestStart.server()

    @After
    fun tearDown() = server.shutdown()

    /** The filters button opens the filters screen; choosing a category there and applying it narrows the list. */
    @Test
    fun applyingAFilterNarrowsTheList() {
        addExhibitors(server)
        server.setSetting("demo", "CONFIG_entity_list_exhibitor_show_filter", "true")
        server.start(8765)
        RestStart.launch()

        val main = RestStart.open(Nav(Uri.parse("/entity_list?type=exhibitor")))
        val canvas = Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888))
        fun view(): View? {
            runCatching { main.window.decorView.draw(canvas) }
            return main.supportFragmentManager.fragments.filterIsInstance<EntityListFragment>().firstOrNull()?.view
        }
        fun clickWhenShown(tag: Int) = assertTrue(RestStart.waitFor { click(view(), main.getString(tag)) })
        assertTrue(RestStart.waitFor { "Zeta Labs" in texts(view()) })

        clickWhenShown(R.string.entity_filters_button_test_tag)
        clickWhenShown(R.string.parent_category) // the "Hardware" category, a parent without children
        clickWhenShown(R.string.entity_filters_apply_button_tag)

        RestStart.waitFor { "Zeta Labs" !in texts(view()) && "Acme" in texts(view()) }
        val shown = texts(view())
        assertTrue(shown.toString(), "Acme" in shown && "Zeta Labs" !in shown)
    }
}

/** Clicks the first node tagged [tag] under [view] (or the first clickable inside it); false while there is none. */
internal fun click(view: View?, tag: String): Boolean {
    fun clickable(node: SemanticsNode): SemanticsNode? =
        if (node.config.getOrNull(SemanticsActions.OnClick) != null) node
        else node.children.firstNotNullOfOrNull { clickable(it) }
    fun find(node: SemanticsNode): SemanticsNode? =
        if (node.config.getOrNull(SemanticsProperties.TestTag) == tag) clickable(node)
        else node.children.firstNotNullOfOrNull { find(it) }
    fun collect(v: View?): SemanticsNode? = when {
        v is ViewRootForTest -> find(v.semanticsOwner.unmergedRootSemanticsNode)
        v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { collect(v.getChildAt(it)) }
        else -> null
    }
    val node = collect(view) ?: return false
    node.config[SemanticsActions.OnClick].action?.invoke()
    return true
}
