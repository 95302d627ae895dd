package com.pritelor.library.feature.discover.util

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.pritelor.actions.api.ActionModel
import com.pritelor.actions.integration.view.ActionViewRecycler
import com.pritelor.library.feature.discover.analytics.SessionTrack
import com.pritelor.library.feature.schedule.view.model.EntityViewModel
import com.pritelor.library.feature.schedule.view.model.ScheduleViewModel
import com.pritelor.library.feature.schedule.view.widget.list.ScheduleDateFormatter
import com.selbero.azimov.pojo.Nav
import kotlin.reflect.KClass

/**
 * Draws the rows of a Discover sessions container for the view model classes it names.
 */
interface DiscoverComposableFactory {

    val viewModelClasses: List<KClass<out ScheduleViewModel>>

    @Composable
    fun create(
        model: ScheduleViewModel,
        scheduleDateFormatter: ScheduleDateFormatter,
        actionViewRecycler: ActionViewRecycler,
        highlighted: Boolean,
        actionModelOnClick: (ActionModel) -> Unit,
        onItemClick: (Nav) -> Unit,
        onTrack: (SessionTrack) -> Unit,
        modifier: Modifier,
    )
}

/**
 * The session row factories of the Discover screens: a row's view type is the position of the
 * factory that names its view model class (the last one registered for a class wins).
 */
open class DiscoverComposableFactoryRegistry {

    private val factories = mutableListOf<DiscoverComposableFactory>()

    private val viewTypes = mutableMapOf<KClass<*>, Int>()

    fun register(factory: DiscoverComposableFactory) {
        factories += factory
        factory.viewModelClasses.forEach { viewTypes[it] = factories.lastIndex }
    }

    /** The view type of rows of [viewModelClass]; an [IllegalArgumentException] when none draws them. */
    fun getViewType(viewModelClass: KClass<*>): Int =
        viewTypes[viewModelClass] ?: throw IllegalArgumentException("No composable factory for $viewModelClass")

    fun getFactory(viewType: Int): DiscoverComposableFactory = factories[viewType]
}

/**
 * The entity rows' factory of the Discover screens: it handles every [EntityViewModel].
 */
open class EntityComposableFactory {

    open val viewModelClasses: List<KClass<out EntityViewModel>> = listOf(EntityViewModel::class)
}

/**
 * The entity row factories of the Discover screens, registered by view model class as
 * [DiscoverComposableFactoryRegistry]'s.
 */
open class DiscoverEntityComposableFactoryRegistry {

    private val factories = mutableListOf<EntityComposableFactory>()

    private val viewTypes = mutableMapOf<KClass<*>, Int>()

    fun register(factory: EntityComposableFactory) {
        factories += factory
        factory.viewModelClasses.forEach { viewTypes[it] = factories.lastIndex }
    }
}
