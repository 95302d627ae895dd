package com.brabevel.core.management

/**
 * The session the core holds for the current user.
 */
data class UserSession(val sessionId: String, val userId: String, val languageTag: String)
