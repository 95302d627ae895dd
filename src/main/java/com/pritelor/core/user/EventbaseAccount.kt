package com.pritelor.core.user

/**
 * The account of the event backend (its user id is the attendee id).
 */
data class EventbaseAccount(
    private val id: Long,
    override val accessToken: String,
    override val refreshToken: String,
    override val accessTokenExpireTime: Long
) : Account {
    override val userId: String get() = id.toString()
    override val providerId: String get() = PROVIDER_ID

    companion object {
        const val PROVIDER_ID = "eventbase"
    }
}
