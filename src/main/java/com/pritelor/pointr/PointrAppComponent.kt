/*
 * Wires the pointr feature's data and domain layers for one Context and Product. Two shared
 * database streams feed the local data sources, which feed the repositories, which feed the use
 * cases exposed to screens. Objects held in `by lazy` properties are built on first read and then
 * reused. Use cases exposed through custom getters are built anew on every read, so callers should
 * keep the instance they get. Components of other features (schedule, recommendations, analytics,
 * actions) are looked up from the product only when first read, not when this class is
 * constructed.
 */
package com.pritelor.pointr

import android.content.Context

import com.pritelor.actions.ActionComponent
import com.pritelor.analytics2.AnalyticsComponent
import com.pritelor.analytics2.domain.AnalyticsTrackUseCase
import com.pritelor.core.AppComponent
import com.pritelor.core.model.DebugSettings
import com.pritelor.core.model.Product
import com.pritelor.library.feature.recommendations.app.RecommendationsAppComponent
import com.pritelor.library.feature.schedule.ScheduleAppComponent
import com.pritelor.library.feature.schedule.ScheduleScreenComponent
import com.pritelor.library.feature.schedule.domain.MyAgendaScheduleListFilter
import com.pritelor.pointr.config.DefaultPointrConfig
import com.pritelor.pointr.config.PointrConfig
import com.pritelor.pointr.data.DefaultEntityRepository
import com.pritelor.pointr.data.DefaultMapRegionRepository
import com.pritelor.pointr.data.DefaultPointrMapRepository
import com.pritelor.pointr.data.DefaultRecommendationsRepository
import com.pritelor.pointr.data.DefaultVenueRepository
import com.pritelor.pointr.data.local.DefaultEntityLocalDataSource
import com.pritelor.pointr.data.local.DefaultMapRegionLocalDataSource
import com.pritelor.pointr.data.local.DefaultVenueLocalDataSource
import com.pritelor.pointr.data.local.EntityLocalDataSource
import com.pritelor.pointr.data.local.MapRegionLocalDataSource
import com.pritelor.pointr.data.local.ScheduleAccessDatabaseSource
import com.pritelor.pointr.data.local.VenueLocalDataSource
import com.pritelor.pointr.data.remote.DefaultPointrRemoteDataSource
import com.pritelor.pointr.data.remote.PointrRemoteDataSource
import com.pritelor.pointr.data.transformer.EntityTransformer
import com.pritelor.pointr.data.transformer.MapRegionTransformer
import com.pritelor.pointr.data.transformer.VenueTransformer
import com.pritelor.pointr.domain.DefaultGetMyAgendaSessionsUseCase
import com.pritelor.pointr.domain.DefaultGetRecommendationsUseCase
import com.pritelor.pointr.domain.GetAuthStateUseCase
import com.pritelor.pointr.domain.GetMyAgendaSessionsUseCase
import com.pritelor.pointr.domain.GetPointrMapUseCase
import com.pritelor.pointr.domain.GetQuickActionsUseCase
import com.pritelor.pointr.domain.GetRecommendationsUseCase
import com.pritelor.pointr.domain.GetSessionUseCase
import com.pritelor.pointr.domain.GetUserLocationUseCase
import com.pritelor.pointr.domain.GetVenueUseCase
import com.pritelor.pointr.domain.MapRegionRepository
import com.pritelor.pointr.domain.PointrMapRepository
import com.pritelor.pointr.domain.PointrScheduleItemFilterUseCase
import com.pritelor.pointr.domain.UpNextSessionUseCase
import com.pritelor.pointr.domain.VenueRepository
import com.pritelor.pointr.domain.model.GetPointrFavsUseCase
import com.pritelor.pointr.domain.transformer.QuickActionsConfigurationTransformer
import com.selbero.azimov.model.userData.UserAccessDatabaseSource

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers

import net.zetetic.database.sqlcipher.SQLiteDatabase

/**
 * Exposes all app level dependencies
 */
open class PointrAppComponent(private val context: Context, private val product: Product) :
    AppComponent {

    /**
     * Exposed configuration for pointr module
     */
    val config: PointrConfig by lazy {
        // A single instance, created on first read, is shared by the remote data source and by the
        // recommendations and quick-actions use cases.
        DefaultPointrConfig()
    }

    /**
     * The schedule database stream is delivered on the io scheduler. replay(1).refCount() lets all
     * subscribers share one upstream subscription, and a late subscriber receives the last emitted
     * database at once. Once every subscriber has disposed, the upstream is disposed too, and the
     * next subscriber starts it again. The field is created at construction, but it only does work
     * when something subscribes.
     */
    protected open val scheduleDb: Observable<SQLiteDatabase> =
        ScheduleAccessDatabaseSource().observeOn(Schedulers.io()).replay(1).refCount()
    /**
     * The user database uses the same share-and-replay pattern as scheduleDb, so subscribers reuse
     * one opened database.
     */
    protected open val userDb: Observable<SQLiteDatabase> =
        UserAccessDatabaseSource().observeOn(Schedulers.io()).replay(1).refCount()

    /**
     * The lazy data sources read scheduleDb and userDb through their getters on first access. Any
     * subclass override of those streams is therefore what the data sources receive.
     */
    private val mapRegionLocalDataSource: MapRegionLocalDataSource by lazy {
        DefaultMapRegionLocalDataSource(scheduleDb, MapRegionTransformer())
    }

    private val pointrRemoteDataSource: PointrRemoteDataSource by lazy {
        // Receives the same lazily built config that the use cases below use.
        DefaultPointrRemoteDataSource(config)
    }

    private val venueLocalDataSource: VenueLocalDataSource by lazy {
        // Reads from both the schedule and the user database, unlike the map region source, which
        // uses only the schedule database.
        DefaultVenueLocalDataSource(scheduleDb, userDb, VenueTransformer())
    }

    private val entityLocalDataSource: EntityLocalDataSource by lazy {
        DefaultEntityLocalDataSource(scheduleDb, userDb, EntityTransformer())
    }

    private val mapRegionRepository: MapRegionRepository by lazy {
        DefaultMapRegionRepository(mapRegionLocalDataSource)
    }

    private val pointrMapRepository: PointrMapRepository by lazy {
        // The joystick debug flag is read once, when this lazy is first resolved, and its value at
        // that moment goes to the repository.
        DefaultPointrMapRepository(pointrRemoteDataSource, DebugSettings.pointrJoystickFeature)
    }

    private val venueRepository: VenueRepository by lazy {
        DefaultVenueRepository(venueLocalDataSource)
    }

    /**
     * Declared with the concrete type rather than an interface. In this class it is used only by
     * getRecommendationsUseCase, which shares this one instance across every read.
     */
    private val entityRepository: DefaultEntityRepository by lazy {
        DefaultEntityRepository(entityLocalDataSource)
    }

    override fun init() {
        super.init()
    }

    /**
     * Retrieves the pointr map use case
     */
    val getPointrMapUseCase by lazy {
        // Combines three repositories. venueRepository is the same instance that the favourites
        // and venue use cases receive.
        GetPointrMapUseCase(mapRegionRepository, pointrMapRepository, venueRepository)
    }

    /**
     * Retrieves the pointr favourites use case
     */
    val getPointrFavsUseCase by lazy {
        GetPointrFavsUseCase(venueRepository)
    }

    /**
     * Use case to track analytics events
     */
    val analyticsTrackUseCase: AnalyticsTrackUseCase by lazy {
        // Looks up the analytics feature's component from the product on first read, then keeps
        // returning the same use case.
        product.getAppComponent(AnalyticsComponent::class.java).analyticsTrackUseCase
    }

    /**
     * Retrieves the pointr venue use case
     */
    val getVenueUseCase by lazy {
        GetVenueUseCase(venueRepository)
    }

    //======ANY NECESSARY COMPONENTS=========

    /**
     * [ScheduleAppComponent] taken from the product
     */
    open val scheduleAppComponent by lazy {
        // The lookup runs once. The getters below read several of its use cases on every access,
        // so they always go through this cached component.
        product.getAppComponent(ScheduleAppComponent::class.java)
    }

    /**
     * [ScheduleScreenComponent] taken from the product
     */
    open val scheduleScreenComponent by lazy {
        // Fetched through getScreenComponent rather than getAppComponent, unlike the other lookups
        // here.
        product.getScreenComponent(ScheduleScreenComponent::class.java)
    }

    /**
     * [ActionComponent] taken from the product
     */
    open val actionComponent by lazy {
        product.getAppComponent(ActionComponent::class.java)
    }

    /**
     * Exposed component to fetch [FilteredRecommendationsUseCase].
     */
    open val recommendationsAppComponent by lazy {
        // Supplies filteredRecommendationsUseCase to the repository built in
        // getRecommendationsUseCase.
        product.getAppComponent(RecommendationsAppComponent::class.java)
    }

    //=======USE CASES=========
    /**
     * Exposed use case that retrieves and filters the sessions for the user's My Agenda state
     *
     * Useful for the quick actions
     */
    val getMyAgendaSessionsUseCase: GetMyAgendaSessionsUseCase
        get() {
            // Builds a new instance on every read. actionActivePredicates is invoked twice: once
            // for the MyAgenda filter and once for the use case's own argument, so each gets the
            // result of a separate call.
            return DefaultGetMyAgendaSessionsUseCase(
                scheduleAppComponent.allTemporalItemsUseCase,
                MyAgendaScheduleListFilter(
                    scheduleAppComponent.actionActivePredicates.invoke(),
                ),
                scheduleAppComponent.actionActivePredicates.invoke(),
                scheduleAppComponent.allExtraDataUseCase,
                scheduleAppComponent.actionsUseCase,
                getVenueUseCase
            )
        }

    val getRecommendationsUseCase: GetRecommendationsUseCase
        get() {
            // Builds a new instance on every read, wrapping the recommendations feature's filtered
            // use case in a fresh DefaultRecommendationsRepository. The config and
            // entityRepository it receives are the shared lazy instances.
            return DefaultGetRecommendationsUseCase(
                config,
                QuickActionsConfigurationTransformer(),
                scheduleAppComponent.allTemporalItemsUseCase,
                scheduleAppComponent.allExtraDataUseCase,
                scheduleAppComponent.actionsUseCase,
                getVenueUseCase,
                DefaultRecommendationsRepository(recommendationsAppComponent.filteredRecommendationsUseCase),
                entityRepository
            )
        }

    val upNextSessionUseCase: UpNextSessionUseCase
        get() {
            // The schedule config's zoneId() is called on every read, so each new use case gets
            // the zone current at that moment.
            return UpNextSessionUseCase(scheduleAppComponent.config.zoneId())
        }

    val getSessionUseCase: GetSessionUseCase
        get() {
            // Takes filteredSessionsUseCase from the schedule component, where the agenda and
            // recommendations use cases take allTemporalItemsUseCase.
            return GetSessionUseCase(
                scheduleAppComponent.filteredSessionsUseCase,
                scheduleAppComponent.allExtraDataUseCase,
                scheduleAppComponent.actionsUseCase,
            )
        }

    val getAuthStateUseCase: GetAuthStateUseCase
        get() {
            return GetAuthStateUseCase()
        }

    /**
     * Use case building the quick actions
     */
    val getQuickActionsUseCase: GetQuickActionsUseCase
        get() {
            // Each read rebuilds the whole chain. This includes new auth-state, MyAgenda,
            // recommendations and filter use cases, since each of those getters constructs its own
            // instance.
            return GetQuickActionsUseCase(
                config,
                QuickActionsConfigurationTransformer(),
                getAuthStateUseCase,
                getMyAgendaSessionsUseCase,
                getRecommendationsUseCase,
                getQuickActionFilterUseCase()
            )
        }

    /**
     * Returns a new filter on each call. It is a function rather than a lazy, so the quick-actions
     * getter never shares an instance.
     */
    fun getQuickActionFilterUseCase(): PointrScheduleItemFilterUseCase {
        return PointrScheduleItemFilterUseCase()
    }

    val getUserLocationUseCase: GetUserLocationUseCase
        get() {
            return GetUserLocationUseCase()
        }
}
