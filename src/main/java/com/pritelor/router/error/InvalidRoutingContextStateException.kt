package com.pritelor.router.error

/**
 * A context reached a step in a state that step cannot take.
 */
class InvalidRoutingContextStateException(message: String, cause: Throwable? = null) : Exception(message, cause)
