package com.pritelor.library.feature.filters

import com.pritelor.core.AppComponent

/**
 * Holds the filter registry shared by the lists and the filter screen.
 */
open class FiltersAppComponent : AppComponent {
    open val registry: FilterRegistry by lazy { FilterRegistry() }
}
