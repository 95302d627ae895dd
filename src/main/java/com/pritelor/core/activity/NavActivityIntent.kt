/*
 * Fixes the toolbar settings once in the builder, and the result can launch any number of screens.
 * Each launch packs the URI and the three toolbar settings into extras under the keys NavActivity
 * reads.
 */
package com.pritelor.core.activity

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.annotation.ColorRes

/**
 * Opens a Nav URI's screen on its own in [NavActivity], with the given toolbar.
 */
class NavActivityIntent private constructor(
    @ColorRes private val toolbarColor: Int,
    @ColorRes private val toolbarTextColor: Int,
    private val showToolbar: Boolean
) {

    fun launch(activity: Activity, uri: Uri) {
        activity.startActivity(
            Intent(activity, NavActivity::class.java)
                .putExtra(NavActivity.EXTRA_NAVIGATION, uri)
                .putExtra(NavActivity.EXTRA_TOOLBAR_COLOR, toolbarColor)
                .putExtra(NavActivity.EXTRA_TOOLBAR_TEXT_COLOR, toolbarTextColor)
                .putExtra(NavActivity.EXTRA_SHOW_TOOLBAR, showToolbar)
        )
    }

    class Builder {
        /**
         * A colour of 0 means none: NavActivity then keeps the action bar's own background.
         */
        private var toolbarColor = 0
        private var toolbarTextColor = 0
        /**
         * The toolbar is shown unless showToolbar(false) is called. NavActivity's default for a
         * missing extra is hidden, but launch always puts this extra.
         */
        private var showToolbar = true

        fun setToolbarColor(@ColorRes color: Int) = apply { toolbarColor = color }

        fun setToolbarTextColor(@ColorRes color: Int) = apply { toolbarTextColor = color }

        fun showToolbar(show: Boolean) = apply { showToolbar = show }

        fun build() = NavActivityIntent(toolbarColor, toolbarTextColor, showToolbar)
    }
}
