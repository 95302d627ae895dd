package com.pritelor.core.http

import com.pritelor.core.AppComponent

/**
 * Certificate pins by host pattern ("api.example.com" or "*.example.com"): a request to a pinned
 * host is only made over TLS with a certificate that matches one of its pins. This build knows no
 * pins, so no host is pinned.
 */
class SSLPinningRegistry : AppComponent {

    private val pins: Map<String, List<String>> = emptyMap()

    /** The pattern of the pins that apply to [host], null when the host is not pinned. */
    fun findMatchingPin(host: String): String? = pins.keys.firstOrNull { pattern ->
        if (pattern.startsWith("*.")) host.endsWith(pattern.substring(1)) else host.equals(pattern, ignoreCase = true)
    }
}
