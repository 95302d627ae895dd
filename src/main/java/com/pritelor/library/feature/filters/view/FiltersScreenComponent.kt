/*
 * Registers the filter screen under PATH and builds the filter pieces that lists use. It supplies
 * the screen's fragment, its theme, a ViewModel factory, and helpers for the filter button and the
 * easy-filter chips. Every piece that needs the FilterRegistry takes it from the product's
 * FiltersAppComponent. That registry is lazily created once per component, so the lists and the
 * filter screen share the same registrations.
 */
package com.pritelor.library.feature.filters.view

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.button.MaterialButton
import com.pritelor.analytics2.AnalyticsComponent
import com.pritelor.core.model.Product
import com.pritelor.core.navigation.view.viewholder.MenuItemInflater
import com.pritelor.core.navigation.view.viewholder.StandardMenuItemVH
import com.pritelor.core.util.get
import com.pritelor.library.feature.filters.FiltersAppComponent
import com.pritelor.library.feature.filters.view.theme.DefaultFilterTheme
import com.pritelor.library.feature.filters.view.theme.FilterTheme
import com.pritelor.screen.ScreenComponent

/**
 * The filter screen (`/filters?filter_id=...`) and the filter pieces lists put in their bars: the
 * filter button, the easy-filter chips, the theme and the filter view model.
 */
open class FiltersScreenComponent(protected val product: Product) : ScreenComponent {

    override val path: String
        get() = PATH

    /**
     * Each read returns a new FilterFragment.
     */
    override val fragment: Fragment
        get() = FilterFragment()

    override val menuItem: MenuItemInflater
        get() = StandardMenuItemVH

    /**
     * The product is looked up on each read; the registry itself comes from FiltersAppComponent's
     * lazy property.
     */
    open val appComponent: FiltersAppComponent
        get() = product.get(FiltersAppComponent::class)

    open fun getTheme(context: Context): FilterTheme = DefaultFilterTheme(context)

    /**
     * A new factory is built on each read; it creates only MviFilterViewModel and throws for any
     * other class.
     */
    open val filterViewModelFactory: ViewModelProvider.Factory
        get() = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T = when (modelClass) {
                MviFilterViewModel::class.java -> MviFilterViewModel(appComponent.registry) as T
                else -> throw IllegalArgumentException("Unknown ViewModel $modelClass")
            }
        }

    open fun getFilterButtonHelper(
        button: MaterialButton,
        theme: FilterTheme,
        path: String,
        activity: Activity
    ): FilterHelper = FilterHelper(button, theme, path, activity, appComponent.registry)

    /**
     * The easy-filter helper gets this component's path, so its chips open the same filter screen,
     * plus the analytics track use case taken from the product's AnalyticsComponent.
     */
    open fun getScheduleEasyFilterHelper(
        view: View,
        label: TextView,
        theme: FilterTheme,
        filterType: String,
        filterLabel: String,
        context: Context,
        filterIndex: Int
    ): ScheduleEasyFilterHelper = ScheduleEasyFilterHelper(
        view, label, theme, filterType, filterLabel, context, filterIndex, path, appComponent.registry,
        product.get(AnalyticsComponent::class).analyticsTrackUseCase
    )

    companion object {
        const val PATH = "/filters"
    }
}
