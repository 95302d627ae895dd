package com.pritelor.core.user

/**
 * The signed-in user: profile, roles and accounts.
 */
data class User(
    val id: Long,
    val profile: Profile?,
    val roles: MutableList<Role>,
    val accounts: MutableSet<Account>
)
