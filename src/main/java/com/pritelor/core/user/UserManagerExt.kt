package com.pritelor.core.user

/**
 * The current user's event-backend account (its access token signs the Connect calls), or null
 * when nobody is signed in.
 */
fun UserManager.currentEventBaseAccount(): EventbaseAccount? =
    getCurrentUser()?.accounts?.filterIsInstance<EventbaseAccount>()?.firstOrNull()
