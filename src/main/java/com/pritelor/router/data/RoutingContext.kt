package com.pritelor.router.data

import java.net.URI

/**
 * A deep link on its way through the router: its [url], the data gathered for it so far, its
 * [state], and the context it came from (each step makes a new context).
 */
data class RoutingContext(
    val url: URI,
    val data: Map<String, Any?> = emptyMap(),
    val state: RoutingState = RoutingState.Initial,
    val previousContext: RoutingContext? = null
) {
    /** This context with [params] added to its data. */
    fun update(params: Map<String, Any?>): RoutingContext =
        copy(data = data + params, previousContext = this)
}

fun RoutingContext.failed(error: Throwable?): RoutingContext =
    copy(state = RoutingState.Failed(error), previousContext = this)

fun RoutingContext.finished(): RoutingContext = copy(state = RoutingState.Finished, previousContext = this)

fun RoutingContext.routing(): RoutingContext = copy(state = RoutingState.Routing, previousContext = this)

/** The context entering the pipeline stage [stageName] (kept in its data as "stage"). */
fun RoutingContext.piping(stageName: String): RoutingContext =
    copy(state = RoutingState.Piping, data = data + ("stage" to stageName), previousContext = this)
