/*
 * Compares a URI's scheme with the given one, ignoring case, and returns the URI's own scheme as
 * the match's only parameter.
 */
package com.pritelor.router.urlmatching

import java.net.URI

/**
 * Matches deep links by scheme.
 */
class URLMatcher(private val scheme: String) {

    data class MatchResult(val matched: Boolean, val params: Map<String, Any?> = emptyMap())

    fun matchScheme(url: URI): MatchResult =
        if (scheme.equals(url.scheme, ignoreCase = true)) MatchResult(true, mapOf("scheme" to url.scheme))
        else MatchResult(false)
}
