/*
 * Plugs the matches screen into navigation: a route path, a fresh MatchesFragment, a standard menu
 * row, and the semantics, header factory and view model factory that the fragment uses. The view
 * model factory gets the filtered use case from the product's RecommendationsAppComponent. That
 * component must therefore be available before the first MatchesScreenViewModel is created. Each
 * of these open members can be replaced in a subclass.
 */
package com.pritelor.library.feature.recommendations.screen

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.pritelor.core.model.Product
import com.pritelor.core.navigation.view.viewholder.MenuItemInflater
import com.pritelor.core.navigation.view.viewholder.StandardMenuItemVH
import com.pritelor.core.util.get
import com.pritelor.library.feature.recommendations.app.RecommendationsAppComponent
import com.pritelor.library.feature.recommendations.screen.view.MatchesFragment
import com.pritelor.library.feature.recommendations.screen.view.MatchesHeaderFactory
import com.pritelor.library.feature.recommendations.screen.view.MatchesScreenViewModel
import com.pritelor.library.feature.recommendations.screen.view.model.MatchViewModelFactory
import com.pritelor.screen.ScreenComponent

/**
 * The matches (recommendations) screen, `/recommendations?source=..&obj_types=..&sub_type=..`.
 */
open class RecommendationsScreenComponent(
    protected val product: Product
) : ScreenComponent {

    override val path: String
        get() = PATH

    /**
     * This is a getter, so each read creates a new fragment.
     */
    override val fragment: Fragment
        get() = MatchesFragment()

    override val menuItem: MenuItemInflater
        get() = StandardMenuItemVH

    /**
     * Lazy, so one instance is built on first read. The header factory uses this same instance, or
     * a subclass's override.
     */
    open val semantics: RecommendationsSemantics by lazy { RecommendationsSemantics() }

    open val matchesHeaderFactory: MatchesHeaderFactory by lazy { MatchesHeaderFactory(semantics) }

    /**
     * Also a getter, so each read builds a new factory. The use case is looked up only when create
     * runs.
     */
    open val viewModelFactory: ViewModelProvider.Factory
        get() = object : ViewModelProvider.Factory {
            // Only MatchesScreenViewModel is supported; any other class throws
            // IllegalArgumentException.
            override fun <T : ViewModel> create(modelClass: Class<T>): T = when (modelClass) {
                MatchesScreenViewModel::class.java -> {
                    // The unchecked cast holds because this branch runs only when modelClass is
                    // MatchesScreenViewModel.
                    @Suppress("UNCHECKED_CAST")
                    MatchesScreenViewModel(
                        product.get(RecommendationsAppComponent::class).filteredRecommendationsUseCase,
                        MatchViewModelFactory()
                    ) as T
                }
                else -> throw IllegalArgumentException("Unknown ViewModel $modelClass")
            }
        }

    companion object {
        const val PATH = "/recommendations"
    }
}
