@file:JvmName("UserManagerExtKt")

package com.pritelor.core.user

/** The signed-in user's profile, null when nobody is signed in. */
fun currentProfile(userManager: UserManager): Profile? = userManager.currentUser?.profile

/** The user's account of the event backend, null when there is none. */
fun eventBaseAccount(user: User?): EventbaseAccount? = user?.accounts?.filterIsInstance<EventbaseAccount>()?.firstOrNull()
