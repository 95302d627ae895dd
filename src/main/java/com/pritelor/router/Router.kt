package com.pritelor.router

import com.pritelor.router.data.RoutingContext

/**
 * Takes a deep link to its route; [handler] gets the final context (finished, cancelled or
 * failed).
 */
interface Router {
    fun route(url: String, contextData: Map<String, Any?>, handler: (routingContext: RoutingContext) -> Unit)

    fun route(routingContext: RoutingContext, handler: (routingContext: RoutingContext) -> Unit)
}
