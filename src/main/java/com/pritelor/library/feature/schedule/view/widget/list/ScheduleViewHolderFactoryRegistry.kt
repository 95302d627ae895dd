package com.pritelor.library.feature.schedule.view.widget.list

import kotlin.reflect.KClass

/**
 * The row factories of the schedule lists. A view type is the position of the factory that
 * makes rows of a view model's class; a factory given later for the same class wins.
 */
class ScheduleViewHolderFactoryRegistry(factories: List<ScheduleViewHolderFactory>) {

    private val factories: List<ScheduleViewHolderFactory> = factories.toList()

    private val viewTypes: Map<KClass<*>, Int> = this.factories.withIndex()
        .flatMap { (index, factory) -> factory.viewModelClasses.map { it to index } }
        .toMap()

    /** The view type of rows of [viewModelClass]; an [IllegalArgumentException] when none makes them. */
    fun getViewType(viewModelClass: KClass<*>): Int =
        viewTypes[viewModelClass] ?: throw IllegalArgumentException("No row factory for $viewModelClass")

    fun getFactory(viewType: Int): ScheduleViewHolderFactory = factories[viewType]
}
