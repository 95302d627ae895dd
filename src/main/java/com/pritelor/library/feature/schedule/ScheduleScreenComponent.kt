/*
 * Wires the schedule screen at PATH out of overridable properties. fragment, viewModelTransformer,
 * emptyViewBuilder and viewModelFactory build a new object on each read, while theme, navParser
 * and the row registry are made once per component by lazy. Everything that needs data reads
 * ScheduleAppComponent through appComponent, which asks product on each read.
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
import com.pritelor.library.feature.schedule.view.DefaultMviScheduleViewModel
import com.pritelor.library.feature.schedule.view.MviScheduleViewModel
import com.pritelor.library.feature.schedule.view.ScheduleEmptyViewBuilder
import com.pritelor.library.feature.schedule.view.ScheduleFragment
import com.pritelor.library.feature.schedule.view.ScheduleViewModelTransformer
import com.pritelor.library.feature.schedule.view.init.DefaultScheduleNavParser
import com.pritelor.library.feature.schedule.view.init.ScheduleNavParser
import com.pritelor.library.feature.schedule.view.model.DefaultMviSearchListViewModel
import com.pritelor.library.feature.schedule.view.theme.ScheduleTheme
import com.pritelor.library.feature.schedule.view.widget.list.ScheduleViewHolderFactoryRegistry
import com.pritelor.library.feature.schedule.view.widget.list.SessionViewHolderFactory
import com.pritelor.screen.ScreenComponent
import com.pritelor.screen.search.results.model.MviSearchListViewModel

/**
 * The schedule screen (Schedule and My Agenda tabs) at `/events`: its fragment, theme, view model
 * factory and the parser of its Nav (`page`, `category_ids`).
 */
open class ScheduleScreenComponent(protected val product: Product) : ScreenComponent {

    override val path: String
        get() = PATH

    override val fragment: Fragment
        get() = ScheduleFragment()

    override val menuItem: MenuItemInflater
        get() = StandardMenuItemVH

    /**
     * Not cached, so overriding it changes what the row registry, transformer, empty view builder
     * and view models are built from.
     */
    open val appComponent: ScheduleAppComponent
        get() = product.get(ScheduleAppComponent::class)

    open val theme: ScheduleTheme by lazy { ScheduleTheme() }

    open val navParser: ScheduleNavParser by lazy { DefaultScheduleNavParser() }

    /** The row factories of the schedule's lists (sessions). */
    open val viewHolderFactoryRegistry: ScheduleViewHolderFactoryRegistry by lazy {
        // Built on first read with the theme and appComponent of that moment. It holds only the
        // session row factory, unlike the sessions list's registry, which adds section headers.
        ScheduleViewHolderFactoryRegistry(
            listOf(SessionViewHolderFactory(appComponent.semantics, theme, appComponent.actionConfigProvider))
        )
    }

    /**
     * A fresh transformer per read, so each view model made by viewModelFactory gets its own.
     */
    open val viewModelTransformer: ScheduleViewModelTransformer
        get() = ScheduleViewModelTransformer(appComponent.semantics, appComponent.config)

    open val emptyViewBuilder: ScheduleEmptyViewBuilder
        get() = ScheduleEmptyViewBuilder(appComponent.semantics)

    /**
     * A new factory per read. ScheduleModule's search initializer forwards the search results
     * screen's requests here, which is how the MviSearchListViewModel branch is reached.
     */
    open val viewModelFactory: ViewModelProvider.Factory
        get() = object : ViewModelProvider.Factory {
            // Classes are compared by equality, so only the exact classes listed match; any other
            // class, even an implementation class, throws IllegalArgumentException. The unchecked
            // cast holds because each branch returns an implementation of the class it matched.
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T = when (modelClass) {
                MviScheduleViewModel::class.java -> DefaultMviScheduleViewModel(
                    product.get(ActionComponent::class),
                    appComponent,
                    viewModelTransformer
                ) as T
                MviSearchListViewModel::class.java -> DefaultMviSearchListViewModel(appComponent, this@ScheduleScreenComponent) as T
                else -> throw IllegalArgumentException("Unknown ViewModel $modelClass")
            }
        }

    companion object {
        const val PATH = "/events"
    }
}
