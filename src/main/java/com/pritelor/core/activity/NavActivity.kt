package com.pritelor.core.activity

import android.net.Uri
import android.os.Bundle
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.selbero.azimov.R
import com.selbero.azimov.pojo.Nav

/**
 * Hosts one Nav screen (the intent's navigation URI) without the side menu.
 */
class NavActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(FrameLayout(this).apply { id = R.id.nav_activity_content })

        supportActionBar?.let { bar ->
            if (intent.getBooleanExtra(EXTRA_SHOW_TOOLBAR, false)) bar.show() else bar.hide()
            val color = intent.getIntExtra(EXTRA_TOOLBAR_COLOR, 0)
            if (color != 0) bar.setBackgroundDrawable(android.graphics.drawable.ColorDrawable(ContextCompat.getColor(this, color)))
        }

        if (savedInstanceState == null) {
            val uri = intent.getParcelableExtra<Uri>(EXTRA_NAVIGATION) ?: return finish()
            val fragment = Nav(uri).fragment() ?: return finish()
            supportFragmentManager.beginTransaction().replace(R.id.nav_activity_content, fragment).commit()
        }
    }

    companion object {
        const val EXTRA_NAVIGATION = "navigation"
        const val EXTRA_TOOLBAR_COLOR = "toolbar_color"
        const val EXTRA_TOOLBAR_TEXT_COLOR = "toolbar_text_color"
        const val EXTRA_SHOW_TOOLBAR = "show_toolbar"
    }
}
