/*
 * Runs a routing context through an ordered list of stages as an RxJava stream. Input that is
 * neither Matched nor Piping is turned into a failure and skips every stage. A valid context is
 * marked as piping under each stage's name, and then that stage's action runs. Output that leaves
 * the valid states skips the actions of later stages and passes through unchanged. Failures and
 * processed contexts are merged into a single output stream.
 */
package com.pritelor.router

import com.pritelor.router.data.PipelineStage
import com.pritelor.router.data.RoutingContext
import com.pritelor.router.data.RoutingState
import com.pritelor.router.data.failed
import com.pritelor.router.data.piping
import com.pritelor.router.error.InvalidRoutingContextStateException
import io.reactivex.rxjava3.core.Observable

class DefaultPipeline(
    override val name: String,
    override val stages: List<PipelineStage>
) : Pipeline {

    override fun pipe(parent: Observable<RoutingContext>): Observable<RoutingContext> {
        // With no stages the input is returned as is, so invalid states are not converted into
        // failures in this case.
        if (stages.isEmpty()) {
            return parent
        }

        // publish().autoConnect(2) shares one upstream subscription between the two filtered
        // branches. The source starts only once both branches have subscribed, which the final
        // merge does.
        val hotObservable = validate(parent).publish().autoConnect(2)
        val errorPipeline = hotObservable.filter { it.state is RoutingState.Failed }
        val successPipeline = hotObservable.filter { it.state !is RoutingState.Failed }
            .flatMap { routingContext ->
                var currentPipe: Observable<RoutingContext> =
                    Observable.just(routingContext)
                for (stage in stages) {
                    val observable: Observable<RoutingContext> =
                        currentPipe.map { routingContext  -> enter(stage, routingContext)
                        }

                    // Each stage's output is shared in the same way. Because the two filters are
                    // complementary, each context goes to exactly one branch.
                    val hotOutputObservable: Observable<RoutingContext> =
                        observable.publish().autoConnect(2)
                    val errorOutputObservable: Observable<RoutingContext> =
                        hotOutputObservable.filter { routingContext -> routingContext.state !in validStates
                        }
                    val successOutputObservable: Observable<RoutingContext> =
                        hotOutputObservable.filter { routingContext -> routingContext.state in validStates
                        }.concatMap { routingContext -> stage.action(routingContext) }

                    currentPipe =
                        Observable.merge(successOutputObservable, errorOutputObservable)
                }
                currentPipe
            }

        return Observable.merge(successPipeline, errorPipeline)
    }

    private fun validate(routingContext: Observable<RoutingContext>): Observable<RoutingContext> {
        return routingContext.map {
            when (it.state) {
                is RoutingState.Matched -> it
                is RoutingState.Piping -> it
                else -> it.failed(InvalidRoutingContextStateException("Cannot execute pipeline with RoutingContext in invalid state.", Throwable()))
            }
        }
    }

    /**
     * A context already outside the valid states keeps its state, so a failure is never
     * overwritten by a later stage's piping state.
     */
    private fun enter(stage: PipelineStage, routingContext: RoutingContext): RoutingContext {
        return if (routingContext.state in validStates) {
            routingContext.piping(stage.name)
        } else { routingContext }
    }

    companion object {
        private val validStates: Set<RoutingState> = setOf(RoutingState.Matched, RoutingState.Piping)
    }
}
