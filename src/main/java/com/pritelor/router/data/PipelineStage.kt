package com.pritelor.router.data

import io.reactivex.rxjava3.core.Observable

/**
 * A step a matched deep link passes before its route (select the event, log in, ...).
 */
interface PipelineStage {
    val name: String

    fun action(routingContext: RoutingContext): Observable<RoutingContext>
}
