/*
 * Wires the filtered sessions list at PATH the same way the schedule screen component is wired,
 * with overridable properties. fragment, transformer, empty view builder and view model factory
 * are rebuilt on every read, while theme, navParser and the row registry are made once by lazy.
 * ScheduleModule also hands this row registry to ScheduleAdapterCore for the search results list,
 * so changes to it show up there too.
 */
package com.pritelor.library.feature.schedule

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.pritelor.actions.ActionComponent
import com.pritelor.core.model.Product
import com.pritelor.core.navigation.view.viewholder.MenuItemInflater
import com.pritelor.core.navigation.view.viewholder.StandardMenuItemVH
import com.pritelor.core.util.get
import com.pritelor.library.feature.schedule.view.DefaultMviSessionsViewModel
import com.pritelor.library.feature.schedule.view.MviSessionsViewModel
import com.pritelor.library.feature.schedule.view.ScheduleEmptyViewBuilder
import com.pritelor.library.feature.schedule.view.ScheduleViewModelTransformer
import com.pritelor.library.feature.schedule.view.SessionsFragment
import com.pritelor.library.feature.schedule.view.init.DefaultSessionsNavParser
import com.pritelor.library.feature.schedule.view.init.SessionsNavParser
import com.pritelor.library.feature.schedule.view.theme.ScheduleTheme
import com.pritelor.library.feature.schedule.view.widget.list.ScheduleViewHolderFactoryRegistry
import com.pritelor.library.feature.schedule.view.widget.list.SectionViewHolderFactory
import com.pritelor.library.feature.schedule.view.widget.list.SessionViewHolderFactory
import com.pritelor.screen.ScreenComponent

/**
 * The filtered sessions list at `/sessions` (time window, categories, session ids, title, sort
 * order from its Nav): its fragment, theme, rows, view model factory and Nav parser.
 */
open class SessionsScreenComponent(protected val product: Product) : ScreenComponent {

    override val path: String
        get() = PATH

    override val fragment: Fragment
        get() = SessionsFragment()

    override val menuItem: MenuItemInflater
        get() = StandardMenuItemVH

    /**
     * Asked of product on each read. The registry captures it once, while the transformer, empty
     * view builder and view models read it each time they are built.
     */
    open val appComponent: ScheduleAppComponent
        get() = product.get(ScheduleAppComponent::class)

    open val theme: ScheduleTheme by lazy { ScheduleTheme() }

    open val navParser: SessionsNavParser by lazy { DefaultSessionsNavParser() }

    /** The rows of the list: day/letter headers and sessions. */
    open val viewHolderFactoryRegistry: ScheduleViewHolderFactoryRegistry by lazy {
        // Made on first read with the theme and appComponent of that moment. The section header
        // factory is listed before the session factory, and that header factory is the only
        // difference from the schedule screen's registry.
        ScheduleViewHolderFactoryRegistry(
            listOf(
                SectionViewHolderFactory(theme),
                SessionViewHolderFactory(appComponent.semantics, theme, appComponent.actionConfigProvider)
            )
        )
    }

    open val viewModelTransformer: ScheduleViewModelTransformer
        get() = ScheduleViewModelTransformer(appComponent.semantics, appComponent.config)

    open val emptyViewBuilder: ScheduleEmptyViewBuilder
        get() = ScheduleEmptyViewBuilder(appComponent.semantics)

    open val viewModelFactory: ViewModelProvider.Factory
        get() = object : ViewModelProvider.Factory {
            // Matches the requested class by equality. Only MviSessionsViewModel is known here, so
            // asking for anything else, even a subtype, throws IllegalArgumentException. The
            // unchecked cast holds because the branch returns an implementation of the class it
            // matched.
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T = when (modelClass) {
                MviSessionsViewModel::class.java -> DefaultMviSessionsViewModel(
                    product.get(ActionComponent::class),
                    appComponent,
                    viewModelTransformer
                ) as T
                else -> throw IllegalArgumentException("Unknown ViewModel $modelClass")
            }
        }

    companion object {
        const val PATH = "/sessions"
    }
}
