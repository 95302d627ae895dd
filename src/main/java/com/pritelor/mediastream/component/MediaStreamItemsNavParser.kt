/*
 * Reads the venue_id query parameter from a navigation Uri, returning null when that parameter is
 * absent.
 */
package com.pritelor.mediastream.component

import android.net.Uri

open class MediaStreamItemsNavParser {

    open fun parseNavUri(uri: Uri): String? {
        return uri.getQueryParameter(ID_QUERY_PARAMETER)
    }

    companion object {
        const val TAG = "MediaStreamItemsNavParser"
        const val ID_QUERY_PARAMETER = "venue_id"
    }
}
