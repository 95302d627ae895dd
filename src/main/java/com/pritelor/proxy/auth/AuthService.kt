/*
 * Declares a suspending username/password login that returns a success flag, a user id and a
 * token.
 */
package com.pritelor.proxy.auth

interface AuthService {
    data class LoginResponse(
        val success: Boolean,
        val userId: String,
        val userToken: String
    )

    suspend fun login(username: String, password: String): LoginResponse
}
