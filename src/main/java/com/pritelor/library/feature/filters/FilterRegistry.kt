package com.pritelor.library.feature.filters

import com.pritelor.library.feature.filters.domain.FiltersUseCase
import com.pritelor.library.feature.filters.view.DefaultFilterViewFactory
import com.pritelor.library.feature.filters.view.FilterViewFactory
import com.pritelor.library.feature.filters.view.semantics.FilterSemantics

/**
 * The filters use cases, semantics and view factories of each filter id.
 */
open class FilterRegistry {
    private val useCases = mutableMapOf<String, () -> FiltersUseCase>()
    private val semantics = mutableMapOf<String, FilterSemantics>()
    private val factories = mutableMapOf<String, FilterViewFactory>()

    @Synchronized
    open fun registerUseCase(filterId: String, provider: () -> FiltersUseCase) {
        useCases[filterId] = provider
    }

    @Synchronized
    open fun registerSemantics(filterId: String, filterSemantics: FilterSemantics) {
        semantics[filterId] = filterSemantics
    }

    @Synchronized
    open fun registerFactory(filterId: String, factory: FilterViewFactory) {
        factories[filterId] = factory
    }

    @Synchronized
    open fun getUseCase(filterId: String): FiltersUseCase? = useCases[filterId]?.invoke()

    /** The semantics registered for the id, or the default ones. */
    @Synchronized
    open fun getSemantics(filterId: String?): FilterSemantics =
        filterId?.let { semantics[it] } ?: FilterSemantics()

    /** The factory registered for the id, or the default one. */
    @Synchronized
    open fun getFactory(filterId: String?): FilterViewFactory =
        filterId?.let { factories[it] } ?: DefaultFilterViewFactory
}
