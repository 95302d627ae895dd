/*
 * Tracks the take-over action the schedule screen shows: Empty has none, RenderReady has a current
 * action waiting to be drawn, and Rendering has one being drawn. plus, minus and nextState return
 * new states, but the tag methods change this instance, so tags do not carry across transitions.
 */
package com.pritelor.library.feature.schedule.view.state

import com.pritelor.actions.api.ActionModel

sealed class TakeOverRenderState {

    /**
     * Each instance has its own store; Empty is a single object, so its tags are shared by every
     * Empty reference.
     */
    private val tags: MutableMap<Any, Any> = mutableMapOf()

    operator fun <T : Any> get(tag: Any): T? {
        // The cast is unchecked, so the caller's T must match the type of the stored value.
        return tags[tag] as T?
    }

    fun set(tag: Any, value: Any): TakeOverRenderState {
        tags[tag] = value
        return this
    }

    operator fun minus(tag: Any): TakeOverRenderState {
        tags.remove(tag)
        return this
    }

    abstract fun nextState(): TakeOverRenderState
    abstract operator fun plus(actionModel: ActionModel): TakeOverRenderState
    abstract operator fun minus(actionModel: ActionModel): TakeOverRenderState

    abstract class Active : TakeOverRenderState() {
        abstract val current: ActionModel
        abstract val actions: Set<ActionModel>

        override fun nextState(): TakeOverRenderState {
            return Rendering(current, actions)
        }

        override fun plus(actionModel: ActionModel): TakeOverRenderState {
            // Adding an action keeps a RenderReady state ready, and a Rendering state stays
            // Rendering.
            if (this is RenderReady) return RenderReady(current, actions + actionModel)
            return Rendering(current, actions + actionModel)
        }

        override operator fun minus(actionModel: ActionModel): TakeOverRenderState {
            val newActions = actions - actionModel
            // The next current action is the first one remaining. For example, with current A and
            // actions {A, B}, minus A gives RenderReady(B, {B}) and minus B gives Rendering(A,
            // {A}).
            val newCurr = newActions.firstOrNull()
            return when {
                actionModel == current && newCurr == null -> Empty
                actionModel == current && newCurr != null -> RenderReady(newCurr, newActions)
                else -> Rendering(current, newActions)
            }
        }
    }

    object Empty : TakeOverRenderState() {
        override fun nextState(): TakeOverRenderState = this

        override operator fun plus(actionModel: ActionModel): TakeOverRenderState {
            return RenderReady(actionModel)
        }

        override operator fun minus(actionModel: ActionModel): TakeOverRenderState {
            return this
        }
    }

    data class RenderReady(
        override val current: ActionModel,
        override val actions: Set<ActionModel> = setOf(current)
    ) : Active()

    data class Rendering(
        override val current: ActionModel,
        override val actions: Set<ActionModel>
    ) : Active()
}
