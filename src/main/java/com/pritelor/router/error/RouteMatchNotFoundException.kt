package com.pritelor.router.error

/**
 * No scope or router matches the deep link.
 */
class RouteMatchNotFoundException(message: String) : Exception(message)
