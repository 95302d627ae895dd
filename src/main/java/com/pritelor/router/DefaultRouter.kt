/*
 * Routes a context through the first scope that matches it, runs that scope's pipelines on a
 * computation thread, and calls the route's action on the UI thread. A URL that fails to parse is
 * reported as a Failed context on a fixed error URL. Results reach the caller only through the
 * handler, which may run on the calling thread, a computation thread or the UI thread.
 */
package com.pritelor.router

import com.pritelor.router.data.Route
import com.pritelor.router.data.RoutingContext
import com.pritelor.router.data.RoutingState
import com.pritelor.router.data.failed
import com.pritelor.router.data.finished
import com.pritelor.router.data.routing
import com.pritelor.router.error.InvalidRoutingContextStateException
import com.pritelor.router.error.RouteMatchNotFoundException
import com.selbero.azimov.util.Util
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.net.URI
import java.net.URISyntaxException

class DefaultRouter(val scopes: List<Scope>) : Router {
    override fun route(url: String, contextData: Map<String, Any?>, handler: (routingContext: RoutingContext) -> Unit) {
        val structuredDeepLink = try {
            URI(url)
        } catch (e: URISyntaxException) {
            handler(RoutingContext(url = errorURL, state = RoutingState.Failed(IllegalArgumentException("Invalid url"))))
            return
        }
        route(RoutingContext(url = structuredDeepLink, data = contextData), handler)
    }

    override fun route(
        routingContext: RoutingContext,
        handler: (routingContext: RoutingContext) -> Unit
    ) {
        // A context that is already Finished or Failed is wrapped in a new failure instead of
        // being routed again.
        if (routingContext.state == RoutingState.Finished) {
            handler(routingContext.failed(InvalidRoutingContextStateException("Attempted to route with already-finished context")))
            return
        } else if (routingContext.state is RoutingState.Failed) {
            handler(routingContext.failed(InvalidRoutingContextStateException("Attempted to route with already-failed context")))
            return
        }
        var matched = false
        // Scopes are tried in list order. A Failed match means this scope does not apply, and the
        // next scope is tried.
        for (scope in scopes) {
            val matchedRoutingContext = scope.match(routingContext)
            when (matchedRoutingContext.state) {
                is RoutingState.Failed -> continue
                is RoutingState.Matched -> {
                    matched = true
                    processPipelines(scope, matchedRoutingContext)
                        .subscribeOn(Schedulers.computation())
                        .subscribe({ pipedContext ->
                            processPipedContext(pipedContext, handler)
                        }, { error ->
                            handler(matchedRoutingContext.failed(error))
                        })
                    // The loop stops at the first Matched scope. Its outcome arrives
                    // asynchronously, so route returns before the handler runs in this case.
                    break
                }
                else -> {
                    // Any other state ends routing at once, without trying later scopes.
                    handler(matchedRoutingContext.failed(InvalidRoutingContextStateException("expected RoutingContext in Matched or Failed state")))
                    return
                }
            }
        }
        if (!matched) {
            handler(routingContext.failed(RouteMatchNotFoundException("could not find matching route")))
        }
    }

    private fun processPipelines(scope: Scope, matchedContext: RoutingContext): Observable<RoutingContext> {
         return scope.processPipelines(Observable.just(matchedContext))
    }

    private fun processPipedContext(pipedContext: RoutingContext, handler: (routingContext: RoutingContext) -> Unit) {
        when (pipedContext.state) {
            is RoutingState.Failed -> handler(pipedContext)
            RoutingState.Cancelled -> handler(pipedContext)
            else -> {
                // A piped context that is neither Failed nor Cancelled must carry a Route under
                // the "route" key. RxJava passes this AssertionError, thrown inside onNext, to the
                // error callback above, which reports it as a failure of the matched context.
                if (!pipedContext.data.containsKey("route") || pipedContext.data["route"] == null || pipedContext.data["route"] !is Route) {
                    throw AssertionError("expected route in RouterContext object")
                }
                val route = pipedContext.data["route"] as Route
                // The route action runs on the UI thread
                Util.runOnUiThread {
                    // The context is moved to routing before the action runs, and the context the
                    // action returns is marked finished before it reaches the handler.
                    handler(route.action(pipedContext.routing()).finished())
                }
            }
        }
    }

    companion object {
        private val errorURL = URI("app://error")
    }
}
