/*
 * Exposes the current user session, which may be null, and sets the preferred language either by
 * tag or by Locale, with flags that choose whether the locale is also applied. Listeners hear each
 * session update.
 */
package com.brabevel.core.management

import android.app.Activity
import com.brabevel.core.management.interfaces.Advertiser
import java.util.Locale

/**
 * The current user's session and preferred language.
 */
interface UserManager : Advertiser<UserManager.Listener> {
    val currentUserSession: UserSession?

    fun setPreferredLanguage(languageTag: String, shouldUpdateAndroidLocaleAlso: Boolean)

    fun setPreferredLocale(locale: Locale, shouldUpdateLocalResourceLanguageAlso: Boolean)

    fun setPreferredLocale(activity: Activity, locale: Locale, shouldUpdateLocalResourceLanguageAlso: Boolean)

    interface Listener : PTRListener {
        fun onUserManagerSessionUpdated(userSession: UserSession) {}
    }
}
