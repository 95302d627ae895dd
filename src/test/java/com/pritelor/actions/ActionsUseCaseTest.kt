/*
 * Tests that ActionsUseCase, applied to a stream of item lists, attaches each item's action models
 * read through an ActionRegistry, and replaces them when an invocation result is fed back into it.
 * One in-memory provider for a test-only action type backs both tests. Its invoke use case flips
 * an on/off flag and writes it to a shared map, and its source reads that same map, so a later
 * load sees the flipped value. The first test pushes items through a PublishSubject and polls the
 * emitted lists. The second passes a dispatcher that runs work inline, which forces items to
 * arrive before every diff collector has subscribed.
 */
package com.pritelor.actions

import com.pritelor.actions.api.ActionInvokeUseCase
import com.pritelor.actions.api.ActionModel
import com.pritelor.actions.api.ActionProvider
import com.pritelor.actions.api.ActionRegistry
import com.pritelor.actions.api.ActionSource
import com.pritelor.actions.api.ActionTakeOverRender
import com.pritelor.actions.api.ActionType
import com.pritelor.actions.api.ActionViewAdapter
import com.pritelor.actions.api.ActionViewStyle
import com.pritelor.actions.api.model.ActionCloneable
import com.pritelor.actions.api.view.ViewDefinitionFactory
import com.pritelor.actions.integration.domain.ActionDefaultUseCase
import com.pritelor.actions.integration.domain.ActionInvocationUseCase
import com.pritelor.actions.integration.domain.ActionLoadUseCase
import com.pritelor.actions.integration.domain.ActionReactiveUseCase
import com.pritelor.actions.integration.domain.ActionsUseCase
import com.pritelor.core.model.Identifiable
import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.core.model.ObjectType
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.subjects.PublishSubject
import java.util.concurrent.TimeUnit
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ActionsUseCaseTest {

    private object Star : ActionType {
        override fun getName() = "star"
    }

    /**
     * A null on marks the default action from getDefaultAction, while loads and invocations give
     * true or false; being a data class, equality compares the id and the flag, which the
     * assertions and waitForStar depend on.
     */
    private data class StarModel(override val objectIdentifier: ObjectIdentifier, val on: Boolean?) : ActionModel {
        override val type: ActionType = Star
    }

    private data class Session(
        override val id: ObjectIdentifier,
        override val actions: Map<ActionType, ActionModel>? = null
    ) : Identifiable, ActionCloneable {
        /**
         * Returns a copy that differs only in its action map, so the item first emitted keeps its
         * own actions.
         */
        override fun clone(actions: Map<ActionType, ActionModel>?) = copy(actions = actions)
    }

    /**
     * The state shared by invoke and the source; an id with no entry reads as false in getActions
     * but as null in getAction.
     */
    private val stored = mutableMapOf<ObjectIdentifier, Boolean>()

    private val provider = object : ActionProvider<StarModel> {
        override val type: ActionType = Star
        override val actionViewAdapter = object : ActionViewAdapter<StarModel> {
            override fun createViewDefinition(action: StarModel, actionViewStyle: ActionViewStyle) =
                ViewDefinitionFactory().placeholder(action, actionViewStyle)
        }
        override val actionTakeOverRender: ActionTakeOverRender<StarModel>? = null
        override val actionInvokeUseCase = object : ActionInvokeUseCase<StarModel> {
            override fun invoke(action: StarModel): Observable<StarModel> =
                Observable.just(action.copy(on = !(action.on ?: false)).also { stored[it.objectIdentifier] = it.on!! })
        }
        override val actionSource = object : ActionSource<StarModel> {
            override fun getActions(objectIdentifiers: List<ObjectIdentifier>) =
                Observable.just(objectIdentifiers.map { StarModel(it, stored[it] ?: false) })
            override fun getAction(objectIdentifier: ObjectIdentifier) = StarModel(objectIdentifier, stored[objectIdentifier])
            override fun getDefaultAction(objectIdentifier: ObjectIdentifier) = StarModel(objectIdentifier, null)
            override fun setAction(updatedAction: StarModel) = updatedAction
            // Never emits, so the only change after the first load is the invocation the test
            // feeds in by hand.
            override fun getUpdates() = Observable.never<StarModel>()
        }
    }

    @Test
    fun loadedActionsAreAttachedAndAnInvocationReplacesThem() {
        val registry = ActionRegistry() + provider
        val id = ObjectIdentifier(ObjectType("session"), "7")
        val useCase = ActionsUseCase<Session>(
            registry.getAll().map { it.type }.toSet(),
            ActionDefaultUseCase(registry),
            ActionLoadUseCase(registry),
            ActionReactiveUseCase(registry)
        )
        val items = PublishSubject.create<List<Session>>()
        // compose applies the use case as a transformer, and test() records every list it emits.
        val results = items.compose(useCase).test()
        // The use case subscribes to the items on its own dispatcher; give it that moment.
        TimeUnit.MILLISECONDS.sleep(500)
        items.onNext(listOf(Session(id)))

        // Waits for at least two emitted lists, then checks that none of the emissions was an
        // error.
        results.awaitCount(2).assertNoErrors()
        assertEquals(StarModel(id, false), waitForStar(results.values(), StarModel(id, false)))

        // The invocation's result stream is subscribed with the use case itself as observer; the
        // provider flips false to true and stores it.
        ActionInvocationUseCase(registry).invokeAction(StarModel(id, false)).subscribe(useCase)

        assertEquals(StarModel(id, true), waitForStar(results.values(), StarModel(id, true)))
    }

    @Test
    fun itemsThatArriveBeforeAllTheDiffCollectorsSubscribedAreEmitted() {
        val registry = ActionRegistry() + provider
        val id = ObjectIdentifier(ObjectType("session"), "7")
        // Runs each coroutine where it is dispatched, so the diff collectors launched first start the
        // shared diffs and the items already there pass before the items' own collector subscribes:
        // the order the dispatcher's threads may take under load.
        val direct = object : CoroutineDispatcher() {
            override fun dispatch(context: CoroutineContext, block: Runnable) = block.run()
        }
        val useCase = ActionsUseCase<Session>(
            setOf(Star), ActionDefaultUseCase(registry), ActionLoadUseCase(registry), ActionReactiveUseCase(registry), direct
        )
        // Observable.just emits its single list as soon as it is subscribed, so the items are
        // already there while the collectors start.
        val results = Observable.just(listOf(Session(id))).compose(useCase).test()

        // Fails on a missing emission as a null-versus-list mismatch instead of throwing.
        assertEquals(listOf(id), results.awaitCount(1).values().firstOrNull()?.map { it.id })
    }

    private fun waitForStar(values: List<List<Session>>, expected: StarModel): ActionModel? {
        // Reads the Star action of the first item in the latest list up to 50 times, 100 ms apart
        // (about 5 s). It returns as soon as that action equals expected; otherwise it returns the
        // last value seen, so the caller's assertEquals shows the mismatch.
        repeat(50) {
            val last = values.lastOrNull()?.firstOrNull()?.actions?.get(Star)
            if (last == expected) return last
            TimeUnit.MILLISECONDS.sleep(100)
        }
        return values.lastOrNull()?.firstOrNull()?.actions?.get(Star)
    }
}
