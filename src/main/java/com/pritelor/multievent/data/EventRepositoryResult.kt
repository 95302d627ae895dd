/*
 * Either a success carrying an empty flag, or an error with an optional cause.
 */
package com.pritelor.multievent.data

sealed class EventRepositoryResult {

    data class Success(
        val empty: Boolean
    ) : EventRepositoryResult()

    data class Error(
        val cause: Throwable? = null
    ) : EventRepositoryResult()
}
