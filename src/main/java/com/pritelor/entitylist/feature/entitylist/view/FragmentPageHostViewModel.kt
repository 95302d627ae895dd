package com.pritelor.entitylist.feature.entitylist.view

import android.view.View
import androidx.lifecycle.ViewModel

/**
 * Keeps, for each page key of the entity list's pager, the view id of the container its fragment
 * lives in, so a page composed again (paged back to, or after a configuration change) finds the
 * fragment the fragment manager already holds instead of adding a second one.
 */
class FragmentPageHostViewModel : ViewModel() {
    private val containerIds = mutableMapOf<String, Int>()

    fun containerId(key: String): Int = containerIds.getOrPut(key) { View.generateViewId() }
}
