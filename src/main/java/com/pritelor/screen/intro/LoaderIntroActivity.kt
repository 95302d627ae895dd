package com.pritelor.screen.intro

import android.os.Bundle
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.selbero.azimov.R
import com.selbero.azimov.model.Intro

/**
 * The start's intro pages (IntroPagerFragment); the pager sets the result the Loader reads
 * (342 done, 300 leave the app).
 */
class LoaderIntroActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(FrameLayout(this).apply { id = R.id.loader_intro_content })
        refreshActionBar()
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.loader_intro_content, IntroPagerFragment.newInstance(Intro.IntroPage.STARTUP))
                .commit()
        }
    }

    /**
     * Puts the intro's action bar state back (the pages are shown without one), e.g. after a web
     * page of the intro showed or hid it.
     */
    fun refreshActionBar() {
        supportActionBar?.hide()
    }
}
