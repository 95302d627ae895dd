package com.pritelor.library.feature.discover.data

import com.squareup.moshi.Json

/**
 * The answer of an attendee-journey source: not asked yet ([Idle]), nothing stored or served
 * ([NotFound]), the data, or an error with the service's title/code/status/detail where it sent them.
 */
sealed class Response<out T> {

    data object Idle : Response<Nothing>()

    data object NotFound : Response<Nothing>()

    data class Success<out T>(val data: T) : Response<T>()

    data class Error(
        val title: String?,
        val code: String? = null,
        val status: Int? = null,
        val detail: String? = null,
        val throwable: Throwable? = null
    ) : Response<Nothing>() {
        /** The cause as an exception, as the domain's error answer carries it. */
        val error: Exception?
            get() = throwable as? Exception ?: throwable?.let { Exception(it) }
    }

    /** The service's error body: `{"error": [RemoteError, ...]}`. */
    data class RemoteApiError(val error: List<RemoteError>)

    /** One error of the service's error body. */
    data class RemoteError(
        val title: String,
        val code: String,
        val status: Int,
        val detail: List<Detail>? = null
    )

    /** One detail line of a [RemoteError]. */
    data class Detail(
        val location: List<String>? = null,
        @Json(name = "msg") val message: String? = null,
        val type: String? = null
    )
}
