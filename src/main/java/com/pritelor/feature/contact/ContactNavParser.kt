package com.pritelor.feature.contact

import android.net.Uri

/** Reads the contact a Connect link points at. */
interface ContactNavParser {
    /** The serial (attendee id) the link names, or null when it names none. */
    fun parseNavUri(uri: Uri): String?
}
