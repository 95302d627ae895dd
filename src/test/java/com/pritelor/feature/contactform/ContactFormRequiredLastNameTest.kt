package com.pritelor.feature.contactform

import android.app.AlertDialog
import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import com.galnevel.cestech.standin.EventBackendServer
import com.pritelor.rest.RestStart
import com.selbero.azimov.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/**
 * From the program's start, an attendee opens the contact form (/contact_form), signs in, types an
 * email and a first name, leaves the required last name empty and taps Save: the name error shows
 * once, under the last name field, and no card reaches the Connect service.
 */
@RunWith(RobolectricTestRunner::class)
class ContactFormRequiredLastNameTest {

    private val server: EventBackendServer = RestStart.server()

    @After
    fun tearDown() = server.shutdown()

    @Test
    fun emptyLastNameShowsItsErrorOnSave() {
        server.addAttendee("demo", "ada", "secret", "Ada Lovelace")
        server.start(8765)
        server.setSetting("demo", "CONFIG_attendee_connect_enabled", "true")
        server.setSetting("demo", "CONFIG_connect_service_base_url", server.url())
        RestStart.connectNetwork()
        RestStart.launch()
        val root = RestStart.open("/contact_form").window.decorView

        // the form asks a signed-out attendee to sign in first
        assertTrue(RestStart.waitFor { ShadowDialog.getLatestDialog()?.isShowing == true })
        val login = ShadowDialog.getLatestDialog() as AlertDialog
        login.findViewById<EditText>(R.id.login_username)!!.setText("ada")
        login.findViewById<EditText>(R.id.login_password)!!.setText("secret")
        login.getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        type(root, "EMAIL", "ada@example.com")
        type(root, "FIRST NAME", "Ada")
        nodes(root).first { n -> SemanticsActions.OnClick in n.config && n.children.any { it.texts() == listOf("Save") } }
            .config[SemanticsActions.OnClick].action!!.invoke()

        val shown = RestStart.waitFor { "Name error" in field(root, "LAST NAME").flatMap { it.texts() } }
        assertTrue("last name field: " + field(root, "LAST NAME").flatMap { it.texts() }, shown)
        assertEquals(1, nodes(root).flatMap { it.texts() }.count { it == "Name error" })
        assertEquals(emptyList<Any>(), server.connect().profiles())
    }

    /** Types into the field under [label] as a keyboard would, once the form shows it, and waits for the text to show. */
    private fun type(root: View, label: String, text: String) {
        assertTrue(label, RestStart.waitFor { field(root, label).any { SemanticsActions.SetText in it.config } })
        field(root, label).first { SemanticsActions.SetText in it.config }.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(text))
        assertTrue(label, RestStart.waitFor { field(root, label).any { it.config.getOrNull(SemanticsProperties.EditableText)?.text == text } })
    }

    /** The semantics nodes of the form field whose label reads [label] (the label, the text box, its error). */
    private fun field(root: View, label: String): List<SemanticsNode> {
        val column = nodes(root).firstOrNull { n -> n.children.any { it.texts() == listOf(label) } } ?: return emptyList()
        return generateSequence(listOf(column)) { level -> level.flatMap { it.children }.takeIf { it.isNotEmpty() } }.flatten().toList()
    }

    private fun SemanticsNode.texts(): List<String> = config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text }

    /** The semantics nodes of the Compose screens under [root], drawn first: Compose lays out as it draws, and Robolectric draws only when asked. */
    private fun nodes(root: View): List<SemanticsNode> {
        runCatching { root.draw(Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888))) }
        val out = mutableListOf<SemanticsNode>()
        fun walk(node: SemanticsNode) {
            out += node
            node.children.forEach { walk(it) }
        }
        fun collect(v: View) {
            if (v is ViewRootForTest) walk(v.semanticsOwner.unmergedRootSemanticsNode)
            if (v is ViewGroup) (0 until v.childCount).forEach { collect(v.getChildAt(it)) }
        }
        collect(root)
        return out
    }
}
