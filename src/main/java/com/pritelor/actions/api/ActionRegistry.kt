package com.pritelor.actions.api

/**
 * The action providers known to the app, in the order they were registered.
 */
open class ActionRegistry {

    private val providers = LinkedHashMap<ActionType, ActionProvider<*>>()

    /**
     * Registers [provider], replacing any provider of the same type.
     */
    operator fun plus(provider: ActionProvider<*>): ActionRegistry {
        synchronized(providers) { providers[provider.type] = provider }
        return this
    }

    fun getAll(): List<ActionProvider<*>> = synchronized(providers) { providers.values.toList() }

    @Suppress("UNCHECKED_CAST")
    operator fun get(type: ActionType): ActionProvider<ActionModel>? =
        synchronized(providers) { providers[type] } as ActionProvider<ActionModel>?
}
