/*
 * Dispatches a route to the first child router whose URL matcher accepts it. A string URL is
 * parsed into a URI first, and a parse failure reports a Failed context on a fixed error URL. If
 * no matcher accepts the route, the handler gets a not-found failure.
 */
package com.pritelor.router

import com.pritelor.router.data.RoutingContext
import com.pritelor.router.data.RoutingState
import com.pritelor.router.data.failed
import com.pritelor.router.error.RouteMatchNotFoundException
import com.pritelor.router.urlmatching.URLMatcher
import java.net.URI
import java.net.URISyntaxException

class CompositeRouter(
    private val routers: Map<URLMatcher, Router>
) : Router {

    override fun route(url: String, contextData: Map<String, Any?>, handler: (routingContext: RoutingContext) -> Unit) {
        val structuredDeepLink = try {
            URI(url)
        } catch (e: URISyntaxException) {
            handler(RoutingContext(url = errorURL, state = RoutingState.Failed(Throwable("Invalid path"))))
            return
        }
        route(RoutingContext(url = structuredDeepLink, data = contextData), handler)
    }

    override fun route(routingContext: RoutingContext, handler: (routingContext: RoutingContext) -> Unit) {
        // Matchers are tried in the map's iteration order, so when matchers overlap, the first one
        // in that order wins.
        for ((matcher, router) in routers) {
            val matchResult = matcher.matchScheme(routingContext.url)
            if (matchResult.matched) {
                // The child router receives the context updated with the match's params, and no
                // later matcher is tried.
                router.route(routingContext.update(matchResult.params), handler)
                return
            }
        }
        handler(routingContext.failed(RouteMatchNotFoundException("No router found to process given route.")))
    }

    companion object {
        val errorURL = URI("app://error")
    }
}
