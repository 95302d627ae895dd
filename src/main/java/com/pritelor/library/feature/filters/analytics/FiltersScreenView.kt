package com.pritelor.library.feature.filters.analytics

import com.selbero.azimov.fragments.analytics.ScreenView
import com.selbero.azimov.pojo.Nav

/**
 * The filter screen was seen, under the title its action bar showed.
 */
class FiltersScreenView(nav: Nav, title: String) : ScreenView("filters", nav) {
    init {
        put("title", title)
    }
}
