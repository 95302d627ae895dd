/*
 * Supplies the user-visible texts of the matches screen as open functions, so a subclass can
 * change the wording by overriding one of them. No value is cached: every call reads Settings
 * again, so a changed setting appears the next time a view asks for the text. The header title
 * differs from the rest because it has no resource fallback.
 */
package com.pritelor.library.feature.recommendations.screen

import com.pritelor.library.feature.recommendations.R
import com.selbero.azimov.Settings

/**
 * Texts of the matches screen: each reads a settings key and falls back to the string resource
 * of the same name.
 */
open class RecommendationsSemantics {

    /**
     * DefaultEmptyView uses these empty-state texts when none of the login, badge or permission
     * cases applies.
     */
    open fun matchesEmptyTitle(): String =
        Settings.requireString("SEMANTICS_matches_empty_title", R.string.SEMANTICS_matches_empty_title)

    open fun matchesEmptySubtitle(): String =
        Settings.requireString("SEMANTICS_matches_empty_subtitle", R.string.SEMANTICS_matches_empty_subtitle)

    /**
     * Becomes the button label of the plain empty state, which gets the builder's click listener.
     */
    open fun matchesEmptyAddTagsButton(): String =
        Settings.requireString("SEMANTICS_matches_empty_add_tags_button", R.string.SEMANTICS_matches_empty_add_tags_button)

    /**
     * DefaultEmptyView shows these when an attendee API is set and reports a signed-out user. The
     * button gets the builder's click listener.
     */
    open fun matchesLoginTitle(): String =
        Settings.requireString("SEMANTICS_matches_login_title", R.string.SEMANTICS_matches_login_title)

    open fun matchesLoginSubtitle(): String =
        Settings.requireString("SEMANTICS_matches_login_subtitle", R.string.SEMANTICS_matches_login_subtitle)

    open fun matchesLoginButton(): String =
        Settings.requireString("SEMANTICS_matches_login_button", R.string.SEMANTICS_matches_login_button)

    /**
     * Used when the user is signed in but the API reports that the badge still needs activation.
     */
    open fun matchesActivateBadgeTitle(): String =
        Settings.requireString("SEMANTICS_matches_activate_badge_title", R.string.SEMANTICS_matches_activate_badge_title)

    open fun matchesActivateBadgeSubtitle(): String =
        Settings.requireString("SEMANTICS_matches_activate_badge_subtitle", R.string.SEMANTICS_matches_activate_badge_subtitle)

    open fun matchesActivateBadgeButton(): String =
        Settings.requireString("SEMANTICS_matches_activate_badge_button", R.string.SEMANTICS_matches_activate_badge_button)

    /**
     * Used when there are attendees but no permission to see them. This state has no button, so
     * there is no button text function for it.
     */
    open fun matchesNoPermissionTitle(): String =
        Settings.requireString("SEMANTICS_matches_no_permission_title", R.string.SEMANTICS_matches_no_permission_title)

    open fun matchesNoPermissionSubtitle(): String =
        Settings.requireString("SEMANTICS_matches_no_permission_subtitle", R.string.SEMANTICS_matches_no_permission_subtitle)

    /** The header above the matches, empty for none. */
    open fun matchesHeaderTitle(): String = Settings.getString("SEMANTICS_matches_header_title", "") ?: ""
}
