package com.pritelor.router

import com.pritelor.router.data.RoutingContext
import io.reactivex.rxjava3.core.Observable

/**
 * A set of routes: [match] gives the context Matched (with its route in data["route"]) or
 * Failed; [processPipelines] passes a matched context through the scope's pipelines.
 */
interface Scope {
    fun match(routingContext: RoutingContext): RoutingContext

    fun processPipelines(routingContext: Observable<RoutingContext>): Observable<RoutingContext>
}
