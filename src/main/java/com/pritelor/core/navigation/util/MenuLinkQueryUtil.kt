/*
 * Reads query parameters from menu links by first giving each link a placeholder scheme, so even
 * scheme-less links such as "page?x=1" are parsed hierarchically.
 */
package com.pritelor.core.navigation.util

import android.net.Uri

object MenuLinkQueryUtil {

    fun getQueryParameters(uri: Uri): Map<String, String> {
        val abstractUri = prependScheme(uri)
        return if (!abstractUri.isOpaque) {
            // Repeated names keep only their first value: "x=1&x=2" yields x mapped to "1".
            abstractUri.queryParameterNames.associateWith {
                abstractUri.getQueryParameter(it) ?: ""
            }
        } else mapOf()
    }

    fun getQueryParameter(uri: Uri, parameterName: String): String? {
        val abstractUri = prependScheme(uri)
        return if (!abstractUri.isOpaque) {
            abstractUri.getQueryParameter(parameterName)
        } else null
    }

    // Prefixes a placeholder scheme so the link is parsed as a hierarchical URI
    private fun prependScheme(uri: Uri): Uri {
        return Uri.parse("abc://$uri")
    }
}
