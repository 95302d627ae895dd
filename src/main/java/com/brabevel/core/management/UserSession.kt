package com.brabevel.core.management

import java.util.Locale

/**
 * The session the core holds for the current user: the locale the user chose
 * (setPreferredLocale), or null while none is set.
 */
data class UserSession(val preferredLocale: Locale?)
