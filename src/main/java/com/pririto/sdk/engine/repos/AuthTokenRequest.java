/*
 * Holds the username and password sent as the login call's body by AuthTokenRemoteDataSource; both
 * are fixed at construction.
 */
package com.pririto.sdk.engine.repos;

/**
 * Body of the login request: the API credentials.
 */
public class AuthTokenRequest {
    public final String username;
    public final String password;

    public AuthTokenRequest(String username, String password) {
        this.username = username;
        this.password = password;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }
}
