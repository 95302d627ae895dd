/*
 * Source-only int annotation, targeted at types so it can mark Int parameters, that limits HTTP
 * methods to four constants and converts each one to its verb string.
 */
package com.brabevel.core.connectivity

import androidx.annotation.IntDef

@IntDef(PTRHttpMethod.Get, PTRHttpMethod.Post, PTRHttpMethod.Delete, PTRHttpMethod.Put)
@Retention(AnnotationRetention.SOURCE)
@Target(allowedTargets = [AnnotationTarget.TYPE, AnnotationTarget.TYPE_PARAMETER])
annotation class PTRHttpMethod {
    companion object {

        const val Get = 0
        const val Post = 1
        const val Delete = 2
        const val Put = 3

        // Maps a method constant to the HTTP verb used in requests
        fun toMethodName(method: @PTRHttpMethod Int): String {
            // Values outside 0..3 throw IllegalArgumentException, which submitHttp catches and
            // reports as a failure response.
            return when (method) {
                Get -> "GET"
                Post -> "POST"
                Delete -> "DELETE"
                Put -> "PUT"
                else -> throw IllegalArgumentException("Unknown http method: $method")
            }
        }
    }
}
