package com.pritelor.router.data

/**
 * Where a matched deep link leads: [action] does it (opens the screen, ...) and returns the
 * resulting context.
 */
interface Route {
    fun action(routingContext: RoutingContext): RoutingContext
}
