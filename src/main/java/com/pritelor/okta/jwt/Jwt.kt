package com.pritelor.okta.jwt

/**
 * A verified token and its claims.
 */
class Jwt(val tokenValue: String, val claims: Map<String, Any?>) {
    constructor(jwt: com.okta.jwt.Jwt) : this(jwt.tokenValue, jwt.claims)
}
