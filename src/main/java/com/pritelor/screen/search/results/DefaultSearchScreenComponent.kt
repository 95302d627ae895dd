/*
 * Describes the search results screen to navigation: its path, the standard menu row and a results
 * fragment built anew on every read.
 */
package com.pritelor.screen.search.results

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.pritelor.core.model.Product
import com.pritelor.core.navigation.view.viewholder.MenuItemInflater
import com.pritelor.core.navigation.view.viewholder.StandardMenuItemVH
import com.selbero.azimov.pojo.Nav

class DefaultSearchScreenComponent(private val product: Product, private val context: Context) : SearchScreenComponent {
    override val path: String get() = Nav.PATH_SEARCH_RESULTS

    override val fragment: Fragment get() = EventSearchResultsFragmentMvi()

    override val menuItem: MenuItemInflater get() = StandardMenuItemVH

    /**
     * Starts unset, and a results fragment whose view is made before it is assigned returns early
     * and shows no rows.
     */
    override var viewModelFactory: ViewModelProvider.Factory? = null
}
