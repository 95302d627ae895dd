package com.pritelor.router

import com.pritelor.router.data.PipelineStage
import com.pritelor.router.data.RoutingContext
import io.reactivex.rxjava3.core.Observable

/**
 * Named stages a matched deep link passes in order.
 */
interface Pipeline {
    val name: String
    val stages: List<PipelineStage>

    fun pipe(parent: Observable<RoutingContext>): Observable<RoutingContext>
}
