/*
 * Caption state is either Uninitialized or Data, which holds a list of strings together with a
 * single full text string.
 */
package com.pritelor.mediastream.feature.domain.model

sealed class MediaStreamCaptionsData {

    object Uninitialized : MediaStreamCaptionsData()

    data class Data(
        val value: List<String>,
        val fullText: String
    ) : MediaStreamCaptionsData()
}
