package com.pritelor.core.user

/**
 * An account of an outside sign-in provider.
 */
data class ExternalAccount(
    override val providerId: String,
    override val userId: String,
    override val accessToken: String,
    override val refreshToken: String,
    override val accessTokenExpireTime: Long
) : Account
