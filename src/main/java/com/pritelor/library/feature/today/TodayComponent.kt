/*
 * Builds the Today screen, which is registered under the "/today" path. Most members are getters
 * that build a fresh object on every read. Their dependencies come from the ScheduleAppComponent,
 * ScheduleScreenComponent, ActionComponent and AppInfoProvider found through product. The
 * view-model factory joins the use cases and transformers into a TodayFragmentViewModel.
 * Subclasses can replace any open member. Callers can also register transformers that map schedule
 * items to carousel card view models, and card view models to view holders.
 */
package com.pritelor.library.feature.today

import android.content.Context
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import coil.ImageLoader
import com.pritelor.actions.ActionComponent
import com.pritelor.actions.integration.view.ActionViewRecycler
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.model.ObjectType
import com.pritelor.core.model.Product
import com.pritelor.core.navigation.view.viewholder.MenuItemInflater
import com.pritelor.core.navigation.view.viewholder.StandardMenuItemVH
import com.pritelor.core.user.UserManager
import com.pritelor.core.util.Product
import com.pritelor.core.util.get
import com.pritelor.core.util.getScreenComponent
import com.pritelor.library.feature.weakLazy
import com.pritelor.library.feature.schedule.ScheduleAppComponent
import com.pritelor.library.feature.schedule.ScheduleScreenComponent
import com.pritelor.library.feature.schedule.actions.config.ActionLayoutConfig
import com.pritelor.library.feature.schedule.api.domain.model.TemporalScheduleItem
import com.pritelor.library.feature.schedule.view.ScheduleViewModelTransformer
import com.pritelor.library.feature.schedule.view.widget.list.ScheduleDateFormatter
import com.pritelor.library.feature.today.data.EventbaseTodayImageStore
import com.pritelor.library.feature.today.data.TodayImageLoaderFactory
import com.pritelor.library.feature.today.data.TodayImageStore
import com.pritelor.library.feature.today.domain.CurrentTimeFlow
import com.pritelor.library.feature.today.domain.TodayCarouselSessionsUseCase
import com.pritelor.library.feature.today.domain.TodayCarouselUseCase
import com.pritelor.library.feature.today.domain.TodayGreetingUseCase
import com.pritelor.library.feature.today.domain.TodaySemantics
import com.pritelor.library.feature.today.domain.TodaySessionListUseCase
import com.pritelor.library.feature.today.view.CarouselAdapter
import com.pritelor.library.feature.today.view.CarouselCardVH
import com.pritelor.library.feature.today.view.CarouselCardVM
import com.pritelor.library.feature.today.view.CarouselViewModelTransformer
import com.pritelor.library.feature.today.view.TodayFragment
import com.pritelor.library.feature.today.view.TodayFragmentViewModel
import com.pritelor.library.feature.today.view.TodayListViewModelTransformer
import com.pritelor.library.feature.today.view.TodayViewIntent
import com.pritelor.screen.ScreenComponent

/**
 * Open so that feature apps can override config, semantics, use cases and transformers; every
 * getter that reads one of these picks up the override.
 */
open class TodayComponent(
    protected val context: Context,
    protected val product: Product
) : ScreenComponent {
    override val path: String
        get() = "/today"

    override val fragment: Fragment
        get() = TodayFragment()

    override val menuItem: MenuItemInflater
        get() = StandardMenuItemVH

    open val config: TodayConfig
        get() = TodayConfig()

    open val viewModelFactory: ViewModelProvider.Factory
        get() = object : ViewModelProvider.Factory {
            // Only TodayFragmentViewModel is supported; any other class throws
            // IllegalArgumentException. The cast is unchecked, but the when branch has already
            // matched modelClass to that exact class.
            override fun <T : ViewModel> create(modelClass: Class<T>): T = when (modelClass) {
                TodayFragmentViewModel::class.java -> {
                    // Each create call reads greetingUseCase, carouselUseCase and the other
                    // getters, so every view model gets its own new use case and transformer
                    // instances.
                    val appComponent = product.get(ScheduleAppComponent::class)
                    val actionComponent = product.get(ActionComponent::class)
                    @Suppress("UNCHECKED_CAST")
                    TodayFragmentViewModel(
                        appComponent.authUseCase,
                        greetingUseCase,
                        carouselUseCase,
                        carouselTransformer,
                        sessionListUseCase,
                        sessionListTransformer,
                        actionComponent.registry,
                        actionComponent.actionInvocationUseCase,
                        actionsUseCase = { appComponent.actionsUseCase }
                    ) as T
                }
                else -> throw IllegalArgumentException("Unknown ViewModel $modelClass")
            }
        }

    /**
     * Builds a new transformer on each read. Its dates are formatted in the schedule config's
     * default time zone, and it links cards to the schedule screen's path.
     */
    open val carouselTransformer: CarouselViewModelTransformer
        get() {
            val scheduleComponent = product.getScreenComponent(ScheduleScreenComponent::class)
            val scheduleAppComponent = product.get(ScheduleAppComponent::class)

            return CarouselViewModelTransformer(
                dateFormatter = ScheduleDateFormatter(
                    context = context,
                    timeZone = scheduleAppComponent.config.defaultTimeZone()
                ),
                path = scheduleComponent.path,
                carouselCardVMTransformerMap
            )
        }

    /**
     * Wraps the schedule screen's own view model transformer with the schedule semantics and
     * config.
     */
    open val sessionListTransformer: ScheduleViewModelTransformer
        get() {
            val scheduleComp = product.getScreenComponent(ScheduleScreenComponent::class)
            val scheduleAppComp = product.get(ScheduleAppComponent::class)
            return TodayListViewModelTransformer(
                scheduleComp.viewModelTransformer,
                scheduleAppComp.semantics,
                scheduleAppComp.config
            )
        }

    /**
     * Unlike the getters, the image loader, image store and time flow are delegated to weakLazy
     * instead of being rebuilt on every read.
     */
    open val imageLoader: ImageLoader by weakLazy {
        TodayImageLoaderFactory(context, product.get(AppInfoProvider::class)).newImageLoader()
    }

    open val todayImageStore: TodayImageStore by weakLazy {
        // Takes config from this component, so an overridden config also changes where images are
        // fetched from.
        EventbaseTodayImageStore(context, config, product.get(AppInfoProvider::class))
    }

    /**
     * The adapter picks each card's view holder builder from carouselCardVHTransformerMap, using
     * the class of the card's view model as the key.
     */
    open fun getCarouselAdapter(
        onClick: (TodayViewIntent) -> Unit
    ) = CarouselAdapter(
        actionViewRecycler = ActionViewRecycler(Product().get(ActionComponent::class).registry),
        actionLayoutConfig = Product().get(ScheduleAppComponent::class).actionConfigProvider.actionLayoutConfig,
        onClick,
        carouselCardVHTransformerMap
    )

    /**
     * Map of `CarouselCardVM` transformers keyed by their `ObjectType`. Entries can be
     * added or updated using the `registerCarouselCardVMTransformer()` function.
     */
    protected val carouselCardVMTransformerMap: MutableMap<ObjectType, (ScheduleDateFormatter, TemporalScheduleItem) -> CarouselCardVM> = mutableMapOf()

    /**
     * Adds or updates a transformer for the given type of item. `transformer`
     * is given a `ScheduleDateFormatter` and a `TemporalScheduleItem` and must return
     * a valid `CarouselCardVM`
     */
    fun registerCarouselCardVMTransformer(
        objectType: ObjectType,
        transformer: (ScheduleDateFormatter, TemporalScheduleItem) -> CarouselCardVM
    ) {
        // A second registration for the same ObjectType replaces the earlier transformer.
        carouselCardVMTransformerMap[objectType] = transformer
    }

    /**
     * Map of `CarouselCardVH` transformers keyed by the class of a `CarouselCardVM`.
     * Entries can be added or updated using the `registerCarouselCardVHTransformer()`
     * function.
     */
    protected val carouselCardVHTransformerMap: MutableMap<Class<CarouselCardVM>, (ViewGroup, ActionViewRecycler, ActionLayoutConfig, (TodayViewIntent) -> Unit) -> CarouselCardVH<*, *>> = mutableMapOf()

    /**
     * Adds or updates a transformer for the given type of `CarouselCardVM`. `transformer`
     * is given a `ViewGroup`, `ActionViewRecycler`, `ActionLayoutConfig`, and onClickHandler
     * and must return a valid `CarouselCardVH`.
     */
    fun registerCarouselCardVHTransformer(
        cardType: Class<CarouselCardVM>,
        transformer: (ViewGroup, ActionViewRecycler, ActionLayoutConfig, (TodayViewIntent) -> Unit) -> CarouselCardVH<*, *>
    ) {
        // A second registration for the same view model class replaces the earlier transformer.
        carouselCardVHTransformerMap[cardType] = transformer
    }

    /**
     * Nothing needs to be set up here; all dependencies are resolved lazily when their getters are
     * read.
     */
    override fun init() {

    }

    /**
     * Shared by the greeting, carousel and session list use cases, so overriding it changes all
     * three.
     */
    open val semantics: TodaySemantics
        get() = TodaySemantics()

    open val greetingUseCase: TodayGreetingUseCase
        get() = TodayGreetingUseCase(
            product.get(UserManager::class),
            semantics,
            todayImageStore,
            currentTimeFlow
        )

    /**
     * The same flow is passed to the greeting, carousel sessions and session list use cases while
     * weakLazy keeps it. It is built on the application context rather than on the component's
     * context.
     */
    protected val currentTimeFlow: CurrentTimeFlow by weakLazy {
        CurrentTimeFlow(context.applicationContext)
    }

    open val carouselUseCase: TodayCarouselUseCase
        get() = TodayCarouselUseCase(
            semantics,
            product.get(ScheduleAppComponent::class).authUseCase,
            carouselSessionsUseCase
        )

    open val carouselSessionsUseCase: TodayCarouselSessionsUseCase
        get() {
            val appComp = product.get(ScheduleAppComponent::class)
            return TodayCarouselSessionsUseCase(
                appComp.allTemporalItemsUseCase,
                appComp.allExtraDataUseCase,
                { appComp.actionsUseCase },
                appComp.actionActivePredicates,
                currentTimeFlow
            )
        }

    /**
     * Combines the schedule's temporal items, extra data, actions and action predicates with auth
     * state and the current time into the Today session list.
     */
    open val sessionListUseCase: TodaySessionListUseCase
        get() {
            val appComp = product.get(ScheduleAppComponent::class)
            return TodaySessionListUseCase(
                semantics,
                appComp.authUseCase,
                appComp.allTemporalItemsUseCase,
                appComp.allExtraDataUseCase,
                { appComp.actionsUseCase },
                appComp.actionActivePredicates,
                currentTimeFlow
            )
        }

}
