/*
 * Builds and hands out the discover feature's configs, repositories and use cases, and takes its
 * schedule-related pieces from the ScheduleAppComponent that the product supplies. Most members
 * are lazy singletons created on first read, while the use cases and extra-data lists exposed
 * through custom getters are rebuilt on every read. Both repositories read one shared database
 * observable, and all three attendee journey use cases share one repository. Extra-data sources
 * are held as factories: registerExtraDataSource appends to the common list, and the
 * recommendation and featured-session lists copy that list when first read, so registrations must
 * come before then.
 */
package com.pritelor.library.feature.discover

import android.content.Context

import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.model.Product
import com.pritelor.core.util.get
import com.pritelor.library.feature.discover.config.DefaultAttendeeJourneyChecklistConfig
import com.pritelor.library.feature.discover.config.DefaultDiscoverConfig
import com.pritelor.library.feature.discover.config.DiscoverConfig
import com.pritelor.library.feature.discover.config.AttendeeJourneyChecklistConfig
import com.pritelor.library.feature.discover.data.DefaultDiscoverRepository
import com.pritelor.library.feature.discover.data.DiscoverRepository
import com.pritelor.library.feature.discover.data.RetrofitClient
import com.pritelor.library.feature.discover.data.local.DefaultDiscoverLocalDataSource
import com.pritelor.library.feature.discover.data.local.attendeejourney.DefaultAttendeeJourneyLocalSource
import com.pritelor.library.feature.discover.data.local.sql.DiscoverDatabaseSource
import com.pritelor.library.feature.discover.data.local.sql.attendeejourney.AttendeeJourneyChecklistSQLBuilder
import com.pritelor.library.feature.discover.data.remote.DefaultDiscoverRemoteDataSource
import com.pritelor.library.feature.discover.data.remote.attendeejourney.AttendeeJourneyChecklistRetrofitClient
import com.pritelor.library.feature.discover.data.remote.attendeejourney.DefaultAttendeeJourneyRemoteSource
import com.pritelor.library.feature.discover.data.repository.attendeejourney.AttendeeJourneyRepository
import com.pritelor.library.feature.discover.data.repository.attendeejourney.DefaultAttendeeJourneyRepository
import com.pritelor.library.feature.discover.domain.DefaultGetDiscoverAuthUseCase
import com.pritelor.library.feature.discover.domain.DefaultGetDiscoverFeaturedSessionsUseCase
import com.pritelor.library.feature.discover.domain.DefaultGetDiscoverUpNextSessionsUseCase
import com.pritelor.library.feature.discover.domain.DefaultGetDiscoverUseCase
import com.pritelor.library.feature.discover.domain.GetDiscoverAuthUseCase
import com.pritelor.library.feature.discover.domain.GetDiscoverFeaturedSessionsUseCase
import com.pritelor.library.feature.discover.domain.GetDiscoverRecommendationUseCase
import com.pritelor.library.feature.discover.domain.GetDiscoverUpNextSessionsUseCase
import com.pritelor.library.feature.discover.domain.GetDiscoverUseCase
import com.pritelor.library.feature.discover.domain.GetFeaturedSessionExtraDataSource
import com.pritelor.library.feature.discover.domain.GetRecommendationExtraDataSource
import com.pritelor.library.feature.discover.domain.transform.AttendeeJourneyTransformer
import com.pritelor.library.feature.discover.domain.transform.DiscoverTransformer
import com.pritelor.library.feature.discover.domain.usecase.attendeejourney.DefaultFilterAttendeeJourneyActivities
import com.pritelor.library.feature.discover.domain.usecase.attendeejourney.DefaultGetAttendeeJourneyActivitiesUseCase
import com.pritelor.library.feature.discover.domain.usecase.attendeejourney.DefaultUpdateAttendeeJourneyActivityStatusUseCase
import com.pritelor.library.feature.discover.domain.usecase.attendeejourney.DiscoverContainerFilterAttendeeJourneyActivities
import com.pritelor.library.feature.discover.domain.usecase.attendeejourney.GetAttendeeJourneyActivitiesUseCase
import com.pritelor.library.feature.discover.domain.usecase.attendeejourney.UpdateAttendeeJourneyActivityStatusUseCase
import com.pritelor.library.feature.discover.domain.usecase.recommendation.DefaultGetDiscoverRecommendationUseCase
import com.pritelor.library.feature.discover.semantics.DefaultDiscoverSemantics
import com.pritelor.library.feature.discover.semantics.DiscoverSemantics
import com.pritelor.library.feature.discover.semantics.attendeejourney.AttendeeJourneySemantics
import com.pritelor.library.feature.discover.semantics.attendeejourney.DefaultAttendeeJourneySemantics
import com.pritelor.library.feature.schedule.ScheduleAppComponent
import com.pritelor.library.feature.schedule.api.domain.DataExtensionUseCase
import com.pritelor.library.feature.schedule.api.domain.ExtraDataSource
import com.pritelor.library.feature.schedule.api.domain.ExtraDataUseCase
import com.pritelor.library.feature.schedule.domain.AuthUseCase
import com.pritelor.library.feature.schedule.domain.DataExtensionExtraDataSource
import com.pritelor.library.feature.schedule.domain.DefaultAuthUseCase
import com.pritelor.library.feature.schedule.domain.DefaultExtraDataUseCase
import com.pritelor.library.feature.schedule.domain.DiscoverEntityTransformer
import com.pritelor.library.feature.schedule.domain.MyAgendaScheduleListFilter
import com.pritelor.library.feature.schedule.domain.ScheduleLockedSessionTransformer
import com.pritelor.library.feature.schedule.domain.ScheduleSessionTransformer
import com.pritelor.library.feature.schedule.domain.TypePhraseDataExtensionUseCase
import com.pritelor.ui.theming.config.ThemingConfig
import com.selbero.azimov.model.Prefs

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers

import net.zetetic.database.sqlcipher.SQLiteDatabase

/**
 * Constructing it only chains the database observable without subscribing and builds the common
 * factory list; every other member is deferred to first access, so construction does not touch
 * scheduleAppComponent or the product's lookups.
 */
open class DefaultDiscoverAppComponent(
    protected open val context: Context,
    protected open val product: Product
) : DiscoverAppComponent {

    // One shared database handle, replayed to every subscriber
    protected open val databaseObservable: Observable<SQLiteDatabase> =
        DiscoverDatabaseSource()
            .observeOn(Schedulers.io())
            .map { it.getdb() }
            .replay(1).refCount()

    /**
     * Resolved once from the product on first read, and every schedule-backed member below goes
     * through this one instance, so the product must be able to supply a ScheduleAppComponent
     * before any of them is used.
     */
    open val scheduleAppComponent: ScheduleAppComponent by lazy {
        product.getAppComponent(ScheduleAppComponent::class.java)
    }

    /**
     * Created once, with ThemingConfig built from the constructor context at that moment; this
     * same DiscoverConfig is passed to both repositories, the discover use case and the checklist
     * config.
     */
    override val config: DiscoverConfig by lazy {
        DefaultDiscoverConfig(ThemingConfig(context))
    }

    override val semantics: DiscoverSemantics by lazy {
        DefaultDiscoverSemantics()
    }

    override val attendeeJourneySemantics: AttendeeJourneySemantics by lazy {
        DefaultAttendeeJourneySemantics()
    }

    /**
     * The local source subscribes to the shared databaseObservable, and because of refCount the
     * database is opened when the first subscriber arrives and the connection drops once all have
     * disposed, so a later subscriber runs getdb again. AppInfoProvider is looked up from the
     * product separately for the local and the remote source.
     */
    override val discoverRepository: DiscoverRepository by lazy {
        DefaultDiscoverRepository(
            localDataSource = DefaultDiscoverLocalDataSource(
                config = config,
                databaseObservable = databaseObservable,
                appInfoProvider = product[AppInfoProvider::class],
            ),
            remoteDataSource = DefaultDiscoverRemoteDataSource(
                config = config,
                appInfoProvider = product[AppInfoProvider::class],
            )
        )
    }

    /**
     * Built once with its own DiscoverTransformer, reading from the same discoverRepository
     * instance exposed above.
     */
    override val getDiscoverUseCase: GetDiscoverUseCase by lazy {
        DefaultGetDiscoverUseCase(
                discoverConfig = config,
                repository = discoverRepository,
                transformer = DiscoverTransformer()
        )
    }

    /**
     * Differs from getAllAttendeeJourneyActivitiesUseCase only in its filter,
     * DiscoverContainerFilterAttendeeJourneyActivities instead of
     * DefaultFilterAttendeeJourneyActivities; both read through the single
     * attendeeJourneyRepository.
     */
    override val getAttendeeJourneyActivitiesUseCase: GetAttendeeJourneyActivitiesUseCase by lazy {
        DefaultGetAttendeeJourneyActivitiesUseCase(
            attendeeJourneyRepository = attendeeJourneyRepository,
            attendeeJourneyTransformer = AttendeeJourneyTransformer(),
            attendeeJourneyFilter = DiscoverContainerFilterAttendeeJourneyActivities(),
        )
    }

    /**
     * Each attendee journey use case gets its own AttendeeJourneyTransformer, but they share one
     * repository and therefore one local and one remote source.
     */
    override val getAllAttendeeJourneyActivitiesUseCase: GetAttendeeJourneyActivitiesUseCase by lazy {
        DefaultGetAttendeeJourneyActivitiesUseCase(
            attendeeJourneyRepository = attendeeJourneyRepository,
            attendeeJourneyTransformer = AttendeeJourneyTransformer(),
            attendeeJourneyFilter = DefaultFilterAttendeeJourneyActivities(),
        )
    }

    /**
     * Uses the same container filter class as getAttendeeJourneyActivitiesUseCase, so status
     * updates and that list apply the same filtering.
     */
    override val updateAttendeeJourneyActivityStatusUseCase: UpdateAttendeeJourneyActivityStatusUseCase by lazy {
        DefaultUpdateAttendeeJourneyActivityStatusUseCase(
            attendeeJourneyRepository = attendeeJourneyRepository,
            attendeeJourneyTransformer = AttendeeJourneyTransformer(),
            attendeeJourneyFilter = DiscoverContainerFilterAttendeeJourneyActivities(),
        )
    }

    /**
     * Wraps the discover config once; the same instance goes to both the Retrofit client and the
     * local source, so the remote and local sides see one checklist config.
     */
    private val attendeeJourneyChecklistConfig: AttendeeJourneyChecklistConfig by lazy {
        DefaultAttendeeJourneyChecklistConfig(config)
    }

    /**
     * Private and lazy, so the client is only built when attendeeJourneyRepository is first
     * created; only its retrofitClient property is passed on.
     */
    private val retrofit: RetrofitClient by lazy {
        AttendeeJourneyChecklistRetrofitClient(
            product = product,
            attendeeJourneyChecklistConfig = attendeeJourneyChecklistConfig
        )
    }

    /**
     * Shares databaseObservable with discoverRepository, so while both have subscribers they use
     * one database handle. Prefs.getInstance() is read only once, when the repository is first
     * built.
     */
    override val attendeeJourneyRepository: AttendeeJourneyRepository by lazy {
        DefaultAttendeeJourneyRepository(
            remoteSource = DefaultAttendeeJourneyRemoteSource(
                discoverConfig = config,
                appInfoProvider = product[AppInfoProvider::class],
                retrofit = retrofit.retrofitClient,
            ),
            localSource = DefaultAttendeeJourneyLocalSource(
                config = attendeeJourneyChecklistConfig,
                databaseObservable = databaseObservable,
                sqlBuilder = AttendeeJourneyChecklistSQLBuilder(),
                appInfoProvider = product[AppInfoProvider::class],
                prefs = Prefs.getInstance(),
            ),
        )
    }

    /**
     * Runs only the interface's default init; the super<DiscoverAppComponent> qualifier picks that
     * interface's implementation explicitly.
     */
    override fun init() {
        super<DiscoverAppComponent>.init()
    }

    private val defaultAuthUseCase: AuthUseCase by lazy {
        DefaultAuthUseCase()
    }

    /**
     * Read-only map with one entry, so any key other than type_phrase has no extension use case;
     * the map is created once and shared by every DataExtensionExtraDataSource built below.
     */
    override val dataExtensionProvider: Map<String, DataExtensionUseCase> by lazy {
        mapOf("type_phrase" to TypePhraseDataExtensionUseCase())
    }

    /**
     * Built at construction and kept mutable so registerExtraDataSource can append. It stores
     * factories rather than sources, so nothing, not even scheduleAppComponent, is resolved until
     * a source list is read.
     */
    private val commonExtraDataSourceFactories = mutableListOf<() -> ExtraDataSource>(
        {
            // Each invocation makes a fresh DataExtensionExtraDataSource, reading
            // scheduleRepository from the lazily resolved schedule component at that time.
            DataExtensionExtraDataSource(
                extensionUseCase = dataExtensionProvider,
                scheduleRepository = scheduleAppComponent.scheduleRepository
            )
        }
    )

    /**
     * List.plus copies commonExtraDataSourceFactories as they stand on first read and the lazy
     * keeps that copy, so providers registered afterwards never reach this list. The
     * recommendation source comes first, then the common factories; with one registered provider
     * that makes three factories: recommendation, data extension, registered.
     */
    private val recommendationExtraDataSource: List<() -> ExtraDataSource> by lazy {
        listOf<() -> ExtraDataSource>(
            {
                GetRecommendationExtraDataSource(
                    recommendationsUseCase = scheduleAppComponent.recommendationsUseCase
                )
            }
        ) + commonExtraDataSourceFactories
    }

    /**
     * Built the same way as the recommendation list, with the featured-session source in front. It
     * takes its own snapshot on its own first read, so the two snapshots can differ if a provider
     * is registered between those reads.
     */
    private val featuredSessionExtraDataSource: List<() -> ExtraDataSource> by lazy {
        listOf<() -> ExtraDataSource>(
            {
                GetFeaturedSessionExtraDataSource(
                    featuredSessionsUseCase = scheduleAppComponent.featuredSessionsUseCase
                )
            }
        ) + commonExtraDataSourceFactories
    }

    /**
     * A getter, not a lazy: every read creates a new DefaultExtraDataUseCase over a newly built
     * source list, so it includes every provider registered so far.
     */
    override val commonExtraDataUseCase: ExtraDataUseCase
        get() = DefaultExtraDataUseCase(
            extraDataSources = commonExtraDataSources
        )

    /**
     * Also rebuilt on each read, but its sources come from the snapshot held in
     * recommendationExtraDataSource.
     */
    override val recommendationExtraDataUseCase: ExtraDataUseCase
        get() = DefaultExtraDataUseCase(
            extraDataSources = recommendationExtraDataSources
        )

    override val featuredSessionExtraDataUseCase: ExtraDataUseCase
        get() = DefaultExtraDataUseCase(
            extraDataSources = featuredSessionExtraDataSources
        )

    /**
     * The provider is invoked on every later read of commonExtraDataSources, and it reaches the
     * recommendation and featured-session lists only if it is registered before each of those is
     * first read.
     */
    override fun registerExtraDataSource(provider: () -> ExtraDataSource) {
        commonExtraDataSourceFactories.add(provider)
    }

    /**
     * Invokes every factory on each read, so callers get new ExtraDataSource instances each time,
     * in registration order with the data extension source first.
     */
    override val commonExtraDataSources: List<ExtraDataSource>
        get() = commonExtraDataSourceFactories.map {
            it.invoke()
        }

    override val recommendationExtraDataSources: List<ExtraDataSource>
        get() = recommendationExtraDataSource.map {
            it.invoke()
        }

    override val featuredSessionExtraDataSources: List<ExtraDataSource>
        get() = featuredSessionExtraDataSource.map {
            it.invoke()
        }

    /**
     * Rebuilt on each read. Inside with, unqualified names such as config, actionsUseCase and
     * featuredSessionExtraDataUseCase resolve against scheduleAppComponent first and fall back to
     * this component only if it has no such member, so adding or renaming members on either side
     * can change which one is used.
     */
    override val getDiscoverFeaturedSessionsUseCase: GetDiscoverFeaturedSessionsUseCase
        get() =
            with(scheduleAppComponent) {
                DefaultGetDiscoverFeaturedSessionsUseCase(
                    scheduleRepository = scheduleRepository,
                    scheduleSessionTransformer = ScheduleSessionTransformer(
                        eventConfig = config
                    ),
                    scheduleExtraDataUseCase = featuredSessionExtraDataUseCase,
                    scheduleActionUseCase = actionsUseCase,
                    scheduleLockedSessionTransformer = ScheduleLockedSessionTransformer(
                        eventConfig = config,
                    )
                )
            }

    /**
     * actionActivePredicates is invoked each time this getter runs, so the filter's visible
     * actions reflect the predicates when the use case is built, not when it later executes;
     * commonExtraDataUseCase likewise includes only the providers registered by then.
     */
    override val getDiscoverUpNextSessionsUseCase: GetDiscoverUpNextSessionsUseCase
        get() =
            with(scheduleAppComponent) {
                DefaultGetDiscoverUpNextSessionsUseCase(
                    eventConfig = config,
                    temporalItemsUseCase = allTemporalItemsUseCase,
                    upNextFilter = MyAgendaScheduleListFilter(
                        visibleActions = actionActivePredicates.invoke()
                    ),
                    scheduleExtraDataUseCase = commonExtraDataUseCase,
                    scheduleActionUseCase = actionsUseCase
                )
            }

    /**
     * Lazy, so it wraps the single defaultAuthUseCase instance for the component's lifetime.
     */
    override val getDiscoverAuthUseCase: GetDiscoverAuthUseCase by lazy {
        DefaultGetDiscoverAuthUseCase(
            authUseCase = defaultAuthUseCase
        )
    }

    /**
     * run gives the same receiver lookup as with above. Every read builds new transformers and a
     * new recommendation extra-data use case, while recommendationsUseCase, which the
     * recommendation extra-data factory also reads, and scheduleRepository come from the schedule
     * component.
     */
    override val getDiscoverRecommendationsUseCase: GetDiscoverRecommendationUseCase
            get() =
                scheduleAppComponent.run {
                    DefaultGetDiscoverRecommendationUseCase(
                        recommendationsUseCase = recommendationsUseCase,
                        scheduleRepository = scheduleRepository,
                        scheduleSessionTransformer = ScheduleSessionTransformer(eventConfig = config),
                        entityTransformer = DiscoverEntityTransformer(),
                        scheduleExtraDataUseCase = recommendationExtraDataUseCase,
                        scheduleActionUseCase = actionsUseCase
                    )
                }
}
