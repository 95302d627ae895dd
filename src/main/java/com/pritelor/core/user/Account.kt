package com.pritelor.core.user

/**
 * An account the user is signed in with and its tokens.
 */
interface Account {
    val userId: String
    val providerId: String
    val accessToken: String
    val refreshToken: String
    val accessTokenExpireTime: Long
}
