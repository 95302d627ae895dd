package com.pritelor.core.activity

import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.selbero.azimov.R
import com.selbero.azimov.controllers.DialogController
import com.selbero.azimov.model.otto.BusProvider
import com.selbero.azimov.pojo.Nav
import com.selbero.azimov.pojo.info.ReplaceInfo
import com.squareup.otto.Subscribe

/**
 * Hosts one Nav screen (the intent's navigation URI) without the side menu. While in front it opens
 * the screens posted over the bus, as the main screen does, each in a NavActivity of its own.
 */
class NavActivity : AppCompatActivity() {

    private val dialogController = DialogController(this)

    private var screen: Fragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // the screens read the action bar's padding view, as in the main screen's content
        setContentView(FrameLayout(this).apply { id = R.id.nav_activity_content; addView(View(context).apply { id = R.id.view_padding }, MATCH_PARENT, 0) })

        supportActionBar?.let { bar ->
            if (intent.getBooleanExtra(EXTRA_SHOW_TOOLBAR, false)) bar.show() else bar.hide()
            val color = intent.getIntExtra(EXTRA_TOOLBAR_COLOR, 0)
            if (color != 0) bar.setBackgroundDrawable(android.graphics.drawable.ColorDrawable(ContextCompat.getColor(this, color)))
        }

        if (savedInstanceState == null) {
            val uri = intent.getParcelableExtra<Uri>(EXTRA_NAVIGATION) ?: return finish()
            screen = Nav(uri).fragment() ?: return finish()
        }
    }

    // The screen is added as the window attaches (the main screen adds its screens once its window is up): the
    // traversal that attaches it then lays it out, so its Compose content has built its views before the first
    // state it asks for in onStart renders.
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        screen?.let { supportFragmentManager.beginTransaction().replace(R.id.nav_activity_content, it).commitNow() }
        screen = null
    }

    override fun onResume() {
        super.onResume()
        BusProvider.register(this)
        dialogController.onResume()
    }

    override fun onPause() {
        BusProvider.unregister(this)
        dialogController.onPause()
        super.onPause()
    }

    @Subscribe
    fun onReplaceInfo(replaceInfo: ReplaceInfo) {
        NavActivityIntent.Builder().build().launch(this, replaceInfo.nav.toUri())
    }

    companion object {
        const val EXTRA_NAVIGATION = "navigation"
        const val EXTRA_TOOLBAR_COLOR = "toolbar_color"
        const val EXTRA_TOOLBAR_TEXT_COLOR = "toolbar_text_color"
        const val EXTRA_SHOW_TOOLBAR = "show_toolbar"
    }
}
