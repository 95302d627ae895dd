package com.pritelor.core.http

import android.net.Uri
import okhttp3.HttpUrl

/**
 * URLs for logs, without their query (which may carry credentials).
 */
object UriCompat {
    @JvmStatic
    fun toSafeString(url: HttpUrl): String = url.newBuilder().query(null).build().toString()

    @JvmStatic
    fun toSafeString(uri: Uri): String = uri.buildUpon().clearQuery().build().toString()
}
