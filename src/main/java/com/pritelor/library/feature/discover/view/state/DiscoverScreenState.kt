/*
 * Holds the screen-level header and close-button colors and routes navigation requests. The login
 * path becomes an auth intent sent through onIntent, and any other Nav is handed to
 * ReplaceInfoUtil.post.
 */
package com.pritelor.library.feature.discover.view.state

import androidx.compose.ui.graphics.Color

import com.pritelor.library.feature.discover.util.parseColor
import com.pritelor.library.feature.discover.view.model.DiscoverViewIntent
import com.pritelor.library.feature.schedule.api.domain.model.AuthState
import com.selbero.azimov.pojo.Nav
import com.selbero.azimov.util.ReplaceInfoUtil

internal class DiscoverScreenState(
    val onIntent: (DiscoverViewIntent) -> Unit,
    dateHeaderTextColor: Int,
    containerCloseButtonTintColor: Int
) {
    val dateHeaderTextColor: Color = parseColor(dateHeaderTextColor)
    val containerCloseButtonTintColor: Color = parseColor(containerCloseButtonTintColor)

    fun onNavigate(nav: Nav) {
        // This is an exact string match, so a path such as /login?next=x or /login/ takes the else
        // branch.
        if (nav.path == LOGIN_DEEPLINK) {
            onIntent(DiscoverViewIntent.AuthChange(AuthState.REQUESTED))
        } else {
            ReplaceInfoUtil.post(nav)
        }
    }

    companion object {
        const val LOGIN_DEEPLINK = "/login"
    }
}
