/*
 * Shows the share preview dialog for a card built from a red thumbnail, a title, labels and a
 * link, then presses its share button and inspects what was sent. The chooser intent wraps a send
 * intent whose text carries the link and whose stream points at a file from the file provider. The
 * test reads that file from the cache directory and checks its PNG header. Native graphics mode
 * makes the card render to real pixels, and waitFor drives the main looper until the dialog and
 * its visible button exist.
 */
package com.pritelor.share

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.Button
import androidx.fragment.app.FragmentActivity
import com.pritelor.share.feature.data.ShareData
import com.pritelor.share.feature.preview.SharePreviewDialogFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.time.Duration

/**
 * An item shared as a card: the preview draws the card through the registered ShareComponent and
 * its button sends the PNG through the app's file provider.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SharePreviewTest {

    @Test
    fun previewSendsTheCardAsAPng() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // Material widgets need a MaterialComponents theme on the activity that hosts them.
        activity.setTheme(com.google.android.material.R.style.Theme_MaterialComponents_Light)
        val thumbnail = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
        SharePreviewDialogFragment.show(activity.supportFragmentManager, ShareData(
            thumbnail = thumbnail,
            title = "Keynote: Day 1!",
            eventName = ShareData.Label(text = "Conference"),
            appName = ShareData.Label(text = "Event App"),
            subtitles = listOf(ShareData.Label(text = "Main hall, 9:00")),
            link = "https://example.org/s/1"
        ))
        // Returns the button only once the fragment is found by its tag, has a view, and shows the
        // button as visible.
        val button = waitFor {
            val dialog = activity.supportFragmentManager.findFragmentByTag("share_data_preview") as? SharePreviewDialogFragment
            dialog?.view?.findViewById<Button>(R.id.share_preview_button)?.takeIf { it.visibility == View.VISIBLE }
        }
        button.performClick()

        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("image/png", send.type)
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.contains("https://example.org/s/1"))
        val uri = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        assertEquals("com.galnevel.cestech.fileprovider", uri.authority)
        // The test expects the URI to end in the file's name and the file to sit in a files folder
        // under the cache directory.
        val file = java.io.File(activity.cacheDir, "files/" + uri.lastPathSegment)
        // a PNG (signature, then the IHDR width) as wide as the card
        val png = java.nio.ByteBuffer.wrap(file.readBytes())
        // ByteBuffer reads big-endian, which is how PNG stores numbers. Offset 16 lies past the
        // 8-byte signature and past the IHDR chunk's 4-byte length and 4-byte type.
        assertEquals(0x89504E47.toInt(), png.getInt(0))
        // The card must be at least 1080 pixels wide, and the failure message shows the width
        // actually read.
        assertTrue("card ${png.getInt(16)}", png.getInt(16) >= 1080)
    }

    /**
     * Polls for up to 30 seconds of wall time. Each round advances the main looper by 50 ms,
     * returns the first non-null value, and otherwise sleeps 20 ms so other threads can progress.
     * A null result always means not ready yet, and running out of time fails the test.
     */
    private fun <T> waitFor(value: () -> T?): T {
        val deadline = System.currentTimeMillis() + 30_000
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            value()?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("timed out")
    }
}
