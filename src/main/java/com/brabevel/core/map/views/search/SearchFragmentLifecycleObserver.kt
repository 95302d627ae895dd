package com.brabevel.core.map.views.search

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

/**
 *  Search Fragment LifeCycle Observer.
 *
 *  Forwards every change to the wrapped function. Equal to any other observer adapter
 *  that wraps the same function.
 */
internal class SearchFragmentLifecycleObserver(
        private val function: (args: Any?) -> Unit
) : Observer<Any?>, FunctionAdapter {

    /**
     * Forwards every value, including null, without filtering.
     */
    override fun onChanged(arg: Any?) {
        function.invoke(arg)
    }

    /**
     * Equality and hashing both use this delegate, so two adapters wrapping one function count as
     * the same observer.
     */
    override fun getFunctionDelegate(): Function<*> = function

    /**
     * Any observer that also exposes a function delegate can match, not only this class.
     */
    override fun equals(other: Any?): Boolean =
            if (other is Observer<*> && other is FunctionAdapter) getFunctionDelegate() == other.getFunctionDelegate()
            else false

    override fun hashCode(): Int {
        return getFunctionDelegate().hashCode()
    }
}
