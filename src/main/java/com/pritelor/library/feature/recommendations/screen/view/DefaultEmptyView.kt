/*
 * Picks one of four empty-state texts for the matches screen from the facts given to Builder. It
 * checks sign-in first, then badge activation, then attendee permission. The first case that
 * matches wins, so a signed-out user sees the login texts even when the permission is also
 * missing. The constructor is private, so instances come only from Builder.build.
 */
package com.pritelor.library.feature.recommendations.screen.view

import android.view.View
import com.pritelor.library.feature.recommendations.R
import com.pritelor.library.feature.recommendations.screen.RecommendationsSemantics
import com.selbero.azimov.services.AttendeeApi

/**
 * What the matches screen shows without matches, for the attendee's situation: signed out, badge
 * not activated, attendee matches without the permission to see attendees, or simply none yet.
 * State 0 is the message; the button shows only with a click listener.
 */
class DefaultEmptyView private constructor(
    private val state: Int,
    private val title: String,
    private val subTitle: String,
    private val iconResId: Int,
    private val buttonText: String?,
    private val buttonOnClick: View.OnClickListener?
) {

    fun getState(): Int = state
    fun getTitle(): String = title
    fun getSubTitle(): String = subTitle
    fun getIconResId(): Int = iconResId
    fun getButtonText(): String? = buttonText
    fun getButtonOnClick(): View.OnClickListener? = buttonOnClick

    /**
     * The defaults are no attendee API, no attendees, permission granted and no listener. With
     * only these defaults, build() returns the plain empty texts.
     */
    class Builder(private val semantics: RecommendationsSemantics) {
        /**
         * While this is null, both the login check and the badge check are skipped.
         */
        private var attendeeApi: AttendeeApi? = null
        private var hasAttendees = false
        private var hasAttendeePermission = true
        private var onClickListener: View.OnClickListener? = null

        fun attendeeApi(api: AttendeeApi) = apply { attendeeApi = api }
        fun hasAttendees(value: Boolean) = apply { hasAttendees = value }
        fun hasAttendeePermission(value: Boolean) = apply { hasAttendeePermission = value }
        fun onClickListener(listener: View.OnClickListener) = apply { onClickListener = listener }

        /**
         * Every case uses state 0 and the same icon; only the texts and the button differ.
         */
        fun build(): DefaultEmptyView {
            val api = attendeeApi
            return when {
                // Example: with an API set, isLoggedIn false, hasAttendees true and permission
                // false, this branch gives the login texts.
                api != null && !api.isLoggedIn -> DefaultEmptyView(
                    0, semantics.matchesLoginTitle(), semantics.matchesLoginSubtitle(),
                    R.drawable.matches_empty_icon, semantics.matchesLoginButton(), onClickListener
                )
                // Reached only when the API reports that the user is signed in.
                api != null && api.needsBadgeActivation() -> DefaultEmptyView(
                    0, semantics.matchesActivateBadgeTitle(), semantics.matchesActivateBadgeSubtitle(),
                    R.drawable.matches_empty_icon, semantics.matchesActivateBadgeButton(), onClickListener
                )
                // Both conditions are needed. With permission false but hasAttendees false, the
                // plain empty texts and the add-tags button are shown instead. This state has no
                // button text and no listener.
                hasAttendees && !hasAttendeePermission -> DefaultEmptyView(
                    0, semantics.matchesNoPermissionTitle(), semantics.matchesNoPermissionSubtitle(),
                    R.drawable.matches_empty_icon, null, null
                )
                else -> DefaultEmptyView(
                    0, semantics.matchesEmptyTitle(), semantics.matchesEmptySubtitle(),
                    R.drawable.matches_empty_icon, semantics.matchesEmptyAddTagsButton(), onClickListener
                )
            }
        }
    }
}
