package com.pritelor.core.user

/**
 * The signed-in user: profile, roles and accounts.
 */
data class User(
    val id: Long,
    val profile: Profile?,
    val roles: MutableList<Role>,
    val accounts: MutableSet<Account>
) {
    /** The user's account with the provider [providerId], if they have one. */
    fun getAccount(providerId: String): Account? = accounts.firstOrNull { it.providerId == providerId }
}
