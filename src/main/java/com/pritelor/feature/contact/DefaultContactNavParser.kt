package com.pritelor.feature.contact

import android.net.Uri

/**
 * A badge's code opened as a link carries the badge owner's serial as its "serial" query
 * parameter (the form MagicBadgeViewModel writes); a link without one names no contact.
 */
class DefaultContactNavParser : ContactNavParser {
    override fun parseNavUri(uri: Uri): String? =
        uri.getQueryParameter("serial")?.takeIf { it.isNotBlank() && it.all(Char::isDigit) }
}
