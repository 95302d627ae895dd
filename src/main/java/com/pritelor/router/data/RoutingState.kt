package com.pritelor.router.data

/**
 * Where a [RoutingContext] is on its way through the router: matched by a scope, passing through
 * a pipeline stage, routing to its route, and then finished, cancelled or failed.
 */
sealed class RoutingState {
    object Initial : RoutingState()
    object Matched : RoutingState()
    object Piping : RoutingState()
    object Routing : RoutingState()
    object Finished : RoutingState()
    object Cancelled : RoutingState()
    data class Failed(val error: Throwable?) : RoutingState()
}
