/*
 * Hosts the entity list in a Compose view. A composable flag switches between the list and the
 * filters screen, and both are driven by one view model keyed by entity type. A child fragment
 * manager and a separate view model host the tab pages. Once the view exists, banners for the
 * screen's ad page are fetched into the view model. An entity click opens details from the
 * entity's id read as a number, and a banner click posts the banner's link as navigation.
 */
package com.pritelor.entitylist.feature.entitylist.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.compose.BackHandler
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.pritelor.adbanners.BannersAppComponent
import com.pritelor.adbanners.presentation.resolver.LegacyBannerPageResolver
import com.pritelor.core.util.Product
import com.pritelor.core.util.get
import com.pritelor.core.util.getScreenComponent
import com.pritelor.entitylist.feature.entitylist.components.app.EntityListAppComponent
import com.pritelor.entitylist.feature.entitylist.components.screen.EntityListScreenComponent
import com.pritelor.entitylist.feature.entitylist.composables.EntityListScreen
import com.pritelor.entitylist.feature.entitylist.composables.filters.EntityListFiltersScreen
import com.pritelor.ui.composables.theme.Material3Theme
import com.selbero.azimov.fragments.AzimovFragmentImpl
import com.selbero.azimov.model.Index
import com.selbero.azimov.pojo.Nav
import com.selbero.azimov.util.ReplaceInfoUtil

/**
 * The list of the entities of one type (/entity_list?type=exhibitor): the type's entities from the
 * schedule database with the banners of the screen's ad page; a row opens the entity's details, a
 * tab calls up its deep link; the filters button opens the filters screen over the list, whose
 * Apply narrows it.
 */
open class EntityListFragment : AzimovFragmentImpl() {

    /**
     * Resolved once, on first use, for this fragment. A subclass may supply its own component
     * instead.
     */
    protected open val component: EntityListScreenComponent by lazy { Product().getScreenComponent(EntityListScreenComponent::class) }

    /** The entity type of the list: the link's object type (`type`). */
    protected open val entityType: String
        get() = nav?.objTypes()?.firstOrNull().orEmpty()

    /**
     * Lazy, so the navigation arguments are read only when the view model is first needed. The
     * entity type is also the provider key, so each type gets its own instance, and that instance
     * survives configuration changes.
     */
    private val viewModel: EntityListViewModel by lazy {
        // The factory ignores modelClass and always asks the app component, so it serves only
        // EntityListViewModel.
        val factory = object : ViewModelProvider.Factory {
            // create must return the generic T, so the cast cannot be checked.
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T =
                Product().get<EntityListAppComponent>().getEntityListViewModel(entityType) as T
        }
        // With an existing instance stored under this key, the factory is not called again.
        ViewModelProvider(this, factory)[entityType, EntityListViewModel::class.java]
    }

    /**
     * Created by the default factory and scoped to this fragment. It keeps the tab pages'
     * container ids across configuration changes.
     */
    private val pageHostViewModel: FragmentPageHostViewModel by lazy {
        ViewModelProvider(this)[FragmentPageHostViewModel::class.java]
    }

    /**
     * The whole screen is a ComposeView, and no layout is inflated.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ComposeView(requireContext()).apply {
            // Disposes the composition when the view tree's lifecycle owner is destroyed, so the
            // composition follows the fragment's view and not the window.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                // Both branches share the Material 3 theme.
                Material3Theme {
                    // Held with remember, so it starts again at the list whenever the composition
                    // is recreated, such as after a configuration change.
                    var showFilters by remember { mutableStateOf(false) }
                    // The filters button calls editFilters before it sets the flag, so the screen
                    // opens with the selection the list is filtered by. Leaving by back or onBack
                    // applies nothing.
                    if (showFilters) {
                        // The filters state is collected only while the filters screen is shown.
                        val filters by viewModel.filtersState.collectAsState()
                        // System back closes the filters screen instead of leaving the fragment.
                        BackHandler { showFilters = false }
                        // Intents go straight to the view model. The list changes only on
                        // ApplyFilters.
                        EntityListFiltersScreen(
                            state = filters,
                            theme = component.getTheme(),
                            semantics = component.getSemantics(requireContext()),
                            onIntent = viewModel::onFiltersIntent,
                            onBack = { showFilters = false }
                        )
                    } else EntityListScreen(
                        viewModel = viewModel,
                        entityListTheme = component.getTheme(),
                        entityListSemantics = component.getSemantics(requireContext()),
                        entityListConfig = component.getConfig(),
                        onFavoriteClick = {},
                        onEntityClick = { entity -> Index.launchDetailsPageFromIndexSerial(entity.identifier.id.toLong()) },
                        onSegmentedControllerClick = { _, _, _ -> },
                        fragmentManager = childFragmentManager,
                        fragmentPageHostViewModel = pageHostViewModel,
                        onFiltersButtonClick = { viewModel.editFilters(); showFilters = true },
                        onBannerClick = { banner -> banner.linkUrl?.let { ReplaceInfoUtil.post(Nav(it)) } },
                        onBannerImpression = {}
                    )
                }
            }
        }

    /**
     * Banners are requested each time the view is created, for the page resolved from this
     * fragment. The callback stores them in the view model, which outlives the view.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Product().get<BannersAppComponent>().getBannersUseCase
            .getBanners(LegacyBannerPageResolver(this).resolvePage()) { banners -> viewModel.onBanners(banners) }
    }
}
