package com.pritelor.library.feature.schedule

import com.pritelor.actions.ActionComponent
import com.pritelor.actions.api.ActionActivePredicate
import com.pritelor.actions.integration.domain.ActionsUseCase
import com.pritelor.core.model.Product
import com.pritelor.core.util.get
import com.pritelor.library.feature.weakLazy
import com.pritelor.library.feature.filters.FiltersAppComponent
import com.pritelor.library.feature.filters.domain.FiltersUseCase
import com.pritelor.library.feature.filters.domain.ScheduleEasyFiltersUseCase
import com.pritelor.library.feature.recommendations.HighlightedSessionsExtraDataSource
import com.pritelor.library.feature.schedule.actions.config.ActionConfigProvider
import com.pritelor.library.feature.schedule.actions.config.DefaultActionConfigProvider
import com.pritelor.library.feature.schedule.api.data.model.ScheduleFilter
import com.pritelor.library.feature.schedule.api.domain.AllTemporalItemsUseCase
import com.pritelor.library.feature.schedule.api.domain.DataExtensionUseCase
import com.pritelor.library.feature.schedule.api.domain.ExtraDataSource
import com.pritelor.library.feature.schedule.api.domain.ExtraDataUseCase
import com.pritelor.library.feature.schedule.api.domain.PageUseCase
import com.pritelor.library.feature.schedule.api.domain.PagesUseCase
import com.pritelor.library.feature.schedule.api.domain.ScheduleRecommendationsUseCase
import com.pritelor.library.feature.schedule.api.domain.model.PageType
import com.pritelor.library.feature.schedule.api.domain.model.TemporalScheduleItem
import com.pritelor.library.feature.schedule.config.DefaultPageUseCaseProvider
import com.pritelor.library.feature.schedule.config.DefaultScheduleConfig
import com.pritelor.library.feature.schedule.config.ScheduleConfig
import com.pritelor.library.feature.schedule.data.DefaultScheduleRepository
import com.pritelor.library.feature.schedule.data.ScheduleRepository
import com.pritelor.library.feature.schedule.data.attendees.DefaultAttendeesLocalDataSource
import com.pritelor.library.feature.schedule.data.attendees.DefaultAttendeesRepository
import com.pritelor.library.feature.schedule.data.indexes.DefaultIndexesLocalDataSource
import com.pritelor.library.feature.schedule.data.indexes.DefaultIndexesRepository
import com.pritelor.library.feature.schedule.data.local.AttendeeDatabaseSource
import com.pritelor.library.feature.schedule.data.local.DefaultLocalDataSource
import com.pritelor.library.feature.schedule.data.local.ScheduleDatabaseSource
import com.pritelor.library.feature.schedule.data.venues.DefaultVenuesLocalDataSource
import com.pritelor.library.feature.schedule.data.venues.DefaultVenuesRepository
import com.pritelor.library.feature.schedule.dataextensions.DataExtensionsRegistry
import com.pritelor.library.feature.schedule.dataextensions.DefaultDataExtensionsRegistry
import com.pritelor.library.feature.schedule.domain.AllCategoryLinksUseCase
import com.pritelor.library.feature.schedule.domain.AllDaysUseCase
import com.pritelor.library.feature.schedule.domain.AllSessionCategoriesUseCase
import com.pritelor.library.feature.schedule.domain.AllSessionUseCase
import com.pritelor.library.feature.schedule.domain.AllVenueCategoriesUseCase
import com.pritelor.library.feature.schedule.domain.AttendeeTransformer
import com.pritelor.library.feature.schedule.domain.AttendeesRepository
import com.pritelor.library.feature.schedule.domain.AuthUseCase
import com.pritelor.library.feature.schedule.domain.DataExtensionExtraDataSource
import com.pritelor.library.feature.schedule.domain.DecoratedTemporalItemsUseCase
import com.pritelor.library.feature.schedule.domain.DefaultAllCategoryLinksUseCase
import com.pritelor.library.feature.schedule.domain.DefaultAllDaysUseCase
import com.pritelor.library.feature.schedule.domain.DefaultAllTemporalItemsUseCase
import com.pritelor.library.feature.schedule.domain.DefaultAuthUseCase
import com.pritelor.library.feature.schedule.domain.DefaultExtraDataUseCase
import com.pritelor.library.feature.schedule.domain.DefaultFeaturedSessionsUseCase
import com.pritelor.library.feature.schedule.domain.DefaultFilteredSessionsUseCase
import com.pritelor.library.feature.schedule.domain.DefaultPagesUseCase
import com.pritelor.library.feature.schedule.domain.DefaultScheduleListFilter
import com.pritelor.library.feature.schedule.domain.FeaturedSessionsUseCase
import com.pritelor.library.feature.schedule.domain.GetAttendeesWithNotesUseCase
import com.pritelor.library.feature.schedule.domain.GetIndexesWithNotesUseCase
import com.pritelor.library.feature.schedule.domain.GetSearchedSessionsUseCase
import com.pritelor.library.feature.schedule.domain.GetSessionsWithNotesUseCase
import com.pritelor.library.feature.schedule.domain.GetVenuesWithNotesUseCase
import com.pritelor.library.feature.schedule.domain.IndexTransformer
import com.pritelor.library.feature.schedule.domain.IndexesRepository
import com.pritelor.library.feature.schedule.domain.LockedSessionUseCase
import com.pritelor.library.feature.schedule.domain.MyAgendaPageUseCase
import com.pritelor.library.feature.schedule.domain.MyAgendaScheduleListFilter
import com.pritelor.library.feature.schedule.domain.PrivateSessionUseCase
import com.pritelor.library.feature.schedule.domain.ScheduleGapListAugmenter
import com.pritelor.library.feature.schedule.domain.ScheduleListGrouperByDay
import com.pritelor.library.feature.schedule.domain.ScheduleLockedSessionTransformer
import com.pritelor.library.feature.schedule.domain.SchedulePageUseCase
import com.pritelor.library.feature.schedule.domain.SchedulePrivateSessionTransformer
import com.pritelor.library.feature.schedule.domain.ScheduleSessionTransformer
import com.pritelor.library.feature.schedule.domain.TemporalItemsUseCase
import com.pritelor.library.feature.schedule.domain.TypePhraseDataExtensionUseCase
import com.pritelor.library.feature.schedule.domain.VenueTransformer
import com.pritelor.library.feature.schedule.domain.VenuesRepository
import com.pritelor.library.feature.schedule.filters.PreFilteredSessionUseCase
import com.pritelor.library.feature.schedule.filters.ScheduleFilterSemantics
import com.pritelor.library.feature.schedule.filters.SessionFiltersUseCase
import com.pritelor.library.feature.schedule.semantics.DefaultScheduleSemantics
import com.pritelor.library.feature.schedule.semantics.ScheduleSemantics
import com.pritelor.library.feature.sponsorship.SponsorshipAppComponent
import com.selbero.azimov.model.PrefsCache
import com.selbero.azimov.model.userData.UserAccessDatabaseSource

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers

import net.zetetic.database.sqlcipher.SQLiteDatabase

/**
 * Default component for this vertical
 *
 * @param product the product in which the component is being created
 */
open class DefaultScheduleAppComponent(protected val product: Product) : ScheduleAppComponent {

    private var recommendationsUseCase: ScheduleRecommendationsUseCase? = null

    /**
     * Built on first read through weakLazy, so the instance can be dropped and rebuilt later; code
     * that registers it with the filters registry holds whichever instance existed at that time.
     * Its filter id is "SessionFilters" and it is tied to the schedule page type.
     */
    protected open val defaultAllSessionsFilter: SessionFiltersUseCase by weakLazy {
        SessionFiltersUseCase(
            "SessionFilters",
            DecoratedTemporalItemsUseCase(
                getAllTemporalItemsUseCase(),
                getAllExtraDataUseCase()
            ) { getActionsUseCase() },
            getAllSessionCategoriesUseCase(),
            getAllVenueCategoriesUseCase(),
            getScheduleEasyFiltersUseCase(),
            getSemantics(),
            getConfig(),
            PageType.Defaults.SCHEDULE
        )
    }

    /**
     * Same wiring as the schedule filter but with id "MyAgenda" and the agenda page type; custom
     * pages from createPagesUseCase reuse this instance, so agenda pages stay unfiltered by the
     * schedule filter.
     */
    open val myAgendaSessionsFilter: SessionFiltersUseCase by weakLazy {
        SessionFiltersUseCase(
            "MyAgenda",
            DecoratedTemporalItemsUseCase(
                getAllTemporalItemsUseCase(),
                getAllExtraDataUseCase()
            ) { getActionsUseCase() },
            getAllSessionCategoriesUseCase(),
            getAllVenueCategoriesUseCase(),
            getScheduleEasyFiltersUseCase(),
            getSemantics(),
            getConfig(),
            PageType.Defaults.MY_AGENDA
        )
    }

    /**
     * The set of known action types is supplied as a lambda, so the action registry is read each
     * time the provider asks for it, not once at construction.
     */
    private val actionConfigProvider: ActionConfigProvider =
        DefaultActionConfigProvider(getConfig()) {
            get(product, ActionComponent::class).registry.getAll()
                .map { it.type }
                .toSet()
        }

    private val dataExtensionsRegistry: DataExtensionsRegistry = DefaultDataExtensionsRegistry()

    private val authUseCase: AuthUseCase = DefaultAuthUseCase()

    /**
     * Lazy so the map is built once per component; "type_phrase" is the only key set here, and a
     * lookup of any other key finds nothing.
     */
    private val dataExtensionProviderMap: Map<String, DataExtensionUseCase> by lazy {
        mapOf("type_phrase" to TypePhraseDataExtensionUseCase())
    }

    /**
     * Each entry is a factory, not an instance, so every call to getTemporalItemsUseCases builds
     * fresh use cases and repositories. Order here is the order sources are listed to consumers;
     * registerTemporalItemsSource appends after these three.
     */
    private val temporalItemSources: MutableList<() -> TemporalItemsUseCase> = mutableListOf(
        { AllSessionUseCase(getScheduleRepository(), ScheduleSessionTransformer(getConfig())) },
        { PrivateSessionUseCase(getScheduleRepository(), SchedulePrivateSessionTransformer(getConfig())) },
        { LockedSessionUseCase(getScheduleRepository(), ScheduleLockedSessionTransformer(getConfig())) }
    )

    /**
     * Factories, like temporal item sources. The highlighted-sessions source reads the
     * recommendations and featured use cases when invoked, so setters called before that call take
     * effect on the next list built.
     */
    private val extraDataSources: MutableList<() -> ExtraDataSource> = mutableListOf(
        { DataExtensionExtraDataSource(getDataExtensionProvider(), getScheduleRepository()) },
        { HighlightedSessionsExtraDataSource(getRecommendationsUseCase(), getFeaturedSessionsUseCase()) }
    )

    /**
     * Initialized during construction, which calls the open getScheduleRepository; a subclass
     * override runs before the subclass's own fields are set.
     */
    private var featuredSessionsUseCase: FeaturedSessionsUseCase = DefaultFeaturedSessionsUseCase(getScheduleRepository())

    @Deprecated(
        message = "It is no longer necessary to register actionActivePredicates",
        replaceWith = ReplaceWith("DefaultScheduleAppComponent(product: Product)")
    )
    /**
     * Declared before the property initializer for legacyActionActivePredicates in source order,
     * but Kotlin runs all property initializers in the primary constructor first, so this
     * assignment is not overwritten by the empty default.
     */
    constructor(product: Product, actionActivePredicates: () -> Set<ActionActivePredicate>) : this(product) {
        legacyActionActivePredicates = actionActivePredicates
    }

    /**
     * Default of an empty set keeps the combined predicate set equal to the registry's predicates
     * when the deprecated constructor is not used.
     */
    private var legacyActionActivePredicates: () -> Set<ActionActivePredicate> = { emptySet() }
    /**
     * Evaluated on each invocation, so predicates from actions registered after construction are
     * included; legacy predicates are merged in and duplicates collapse in the set.
     */
    private val actionActivePredicates: () -> Set<ActionActivePredicate> = {
        get(product, ActionComponent::class).registry.getAll()
            .mapNotNull { it.actionActivePredicate }
            .toSet() + legacyActionActivePredicates()
    }

    /**
     * Results are delivered on the io scheduler; subclasses can override to supply a different
     * database stream.
     */
    protected open fun getDatabaseObservable(): Observable<SQLiteDatabase> {
        return ScheduleDatabaseSource().observeOn(Schedulers.io())
    }

    protected open fun getAttendeeDatabaseObservable(): Observable<SQLiteDatabase> {
        return AttendeeDatabaseSource().observeOn(Schedulers.io())
    }
    /**
     * Initialize the component
     */
    override fun init() {
    }

    /**
     * Get the schedule repository
     *
     * @return the schedule repository
     */
    override fun getScheduleRepository(): ScheduleRepository {
        // A new data source and repository are built on every call; callers that need a shared
        // instance must keep the returned one.
        val localDataSource = DefaultLocalDataSource(
            getDatabaseObservable(),
            getUserDatabaseObservable(),
            prefs = PrefsCache.getInstance()
        )
        return DefaultScheduleRepository(localDataSource)
    }

    private fun getUserDatabaseObservable(): Observable<SQLiteDatabase> {
        return UserAccessDatabaseSource().observeOn(Schedulers.io())
    }

    /**
     * Get the venues repository
     *
     * @return the venues repository
     */
    override fun getVenuesRepository(): VenuesRepository {
        val localDataSource = DefaultVenuesLocalDataSource(getDatabaseObservable())
        return DefaultVenuesRepository(localDataSource)
    }

    /**
     * Get the indexes repository
     *
     * @return the indexes repository
     */
    override fun getIndexesRepository(): IndexesRepository {
        val localDataSource = DefaultIndexesLocalDataSource(getDatabaseObservable())
        return DefaultIndexesRepository(localDataSource)
    }

    /**
     * Get the attendees repository
     *
     * @return the attendees repository
     */
    override fun getAttendeesRepository(): AttendeesRepository {
        val localDataSource = DefaultAttendeesLocalDataSource(getAttendeeDatabaseObservable())
        return DefaultAttendeesRepository(localDataSource)
    }

    /**
     * The use-case to handle the actions on the schedule
     */
    override fun getActionsUseCase(): ActionsUseCase<TemporalScheduleItem> {
        // Action types are read from the registry at call time, so the returned use case reflects
        // actions registered so far but not later ones.
        with(get(product, ActionComponent::class)) {
            return ActionsUseCase(
                actionTypes = registry.getAll().map { it.type }.toSet(),
                actionDefaultUseCase = actionDefaultUseCase,
                actionLoadUseCase = actionLoadUseCase,
                actionReactiveUseCase = actionReactiveUseCase
            )
        }
    }

    /**
     * Get the action config provider
     */
    override fun getActionConfigProvider(): ActionConfigProvider {
        return actionConfigProvider
    }

    /**
     * Use case that gets the session categories
     */
    protected open fun getAllSessionCategoriesUseCase(): AllSessionCategoriesUseCase {
        return AllSessionCategoriesUseCase(getScheduleRepository())
    }

    /**
     * Use case to get the venue categories for a specific event
     *
     * @return use case to get the venue categories for a specific event
     */
    protected open fun getAllVenueCategoriesUseCase(): AllVenueCategoriesUseCase {
        return AllVenueCategoriesUseCase(getScheduleRepository())
    }

    /**
     * Use case to get all the category links, any type
     *
     * @return use case to get all the category links, any type
     */
    protected open fun getAllCategoryLinksUseCase(): AllCategoryLinksUseCase {
        return DefaultAllCategoryLinksUseCase(getScheduleRepository())
    }

    /**
     * Get all the temporal items in the event
     *
     * @return use case that can get all the temporal items
     */
    override fun getAllTemporalItemsUseCase(): AllTemporalItemsUseCase {
        // Takes a snapshot of the currently registered sources; sources registered afterwards are
        // not seen by this instance.
        return DefaultAllTemporalItemsUseCase(getTemporalItemsUseCases())
    }

    /**
     * Easy filters allowing to create a filter in just a line
     *
     * @return Easy filters allowing to create a filter in just a line
     */
    override fun getScheduleEasyFiltersUseCase(): ScheduleEasyFiltersUseCase {
        return ScheduleEasyFiltersUseCase(getConfig(), getSemantics())
    }

    /**
     * Use case to get the sessions that are filtered down
     *
     * @return use case to get the sessions with filters
     */
    override fun getFilteredSessionsUseCase(): DefaultFilteredSessionsUseCase {
        return DefaultFilteredSessionsUseCase(
            getScheduleRepository(),
            ScheduleSessionTransformer(getConfig()),
            getTemporalItemsUseCases()
        )
    }

    /**
     * Use case to get the sessions that have notes attached to it
     *
     * @return use case to get the sessions that have notes attached to it
     */
    override fun getGetSessionsWithNotesUseCase(): GetSessionsWithNotesUseCase {
        return GetSessionsWithNotesUseCase(
            getScheduleRepository(),
            ScheduleSessionTransformer(getConfig()),
            getTemporalItemsUseCases()
        )
    }

    /**
     * Use case to get the sessions that have the text searched for
     *
     * @return use case to get the sessions that match a given search query
     */
    override fun getGetSearchedSessionsUseCase(): GetSearchedSessionsUseCase {
        return GetSearchedSessionsUseCase(
            getScheduleRepository(),
            ScheduleSessionTransformer(getConfig()),
            getTemporalItemsUseCases()
        )
    }

    /**
     * Get the list of days available in this event
     *
     * @return the list of days available in this event
     */
    override fun getAllDaysUseCase(): AllDaysUseCase {
        return DefaultAllDaysUseCase()
    }

    /**
     * Return the default pages for this module
     *
     * @return the default pages for the core scheduling module
     */
    override fun getDefaultPagesUseCase(): PagesUseCase {
        return DefaultPagesUseCase(
            DefaultPageUseCaseProvider(
                getConfig()
            ) {
                // Passed as a lambda so the page use cases are built only when the provider asks
                // for them; toSet drops duplicates by their equality.
                getDefaultPageUseCases().toSet()
            }.getConfiguredPageUseCases()
        )
    }

    /**
     * Use case to get all the extra data for the temporal items
     *
     * @return use case to get all the extra data in this event
     */
    override fun getAllExtraDataUseCase(): ExtraDataUseCase {
        return DefaultExtraDataUseCase(getExtraDataSources())
    }

    /**
     * Configuration for the module
     *
     * @return the configuration for the module
     */
    override fun getConfig(): ScheduleConfig {
        return DefaultScheduleConfig()
    }

    /**
     * Default semantics for the module
     *
     * @return the default semantics for this module
     */
    override fun getSemantics(): ScheduleSemantics {
        return DefaultScheduleSemantics()
    }

    /**
     * Get all the default pages use cases
     *
     * @return the default pages for the core scheduling module
     */
    override fun getDefaultPageUseCases(): List<PageUseCase> {
        // Both pages share the same day grouper type; the agenda page's gap augmenter reads from
        // the same agenda filter instance as its list.
        return listOf(
            SchedulePageUseCase(
                tabTitle = getSemantics().getTabTitleSchedule(),
                scheduleListUseCase = DefaultScheduleListFilter(defaultAllSessionsFilter),
                augmenter = get(product, SponsorshipAppComponent::class).sponsorshipAugmenter,
                grouper = ScheduleListGrouperByDay(),
            ),
            MyAgendaPageUseCase(
                tabTitle = getSemantics().getTabTitleAgenda(),
                scheduleListUseCase = MyAgendaScheduleListFilter(getActionActivePredicates().invoke(), myAgendaSessionsFilter),
                augmenter = ScheduleGapListAugmenter(getConfig(), myAgendaSessionsFilter),
                grouper = ScheduleListGrouperByDay(),
                authUseCase = getAuthUseCase(),
                config = getConfig(),
            )
        )
    }

    /**
     * Use case to get all the venues with notes
     *
     * @return use case to get all the venues with notes
     */
    override fun getGetVenuesWithNotesUseCase(): GetVenuesWithNotesUseCase {
        return GetVenuesWithNotesUseCase(
            getVenuesRepository(),
            VenueTransformer()
        )
    }

    /**
     * Use case to get all the indexes with notes
     *
     * @return use case to get the indexes with notes
     */
    override fun getGetIndexesWithNotesUseCase(): GetIndexesWithNotesUseCase {
        return GetIndexesWithNotesUseCase(
            getIndexesRepository(),
            IndexTransformer()
        )
    }

    /**
     * Use case to get the list of the attendees of this event
     *
     * @return use case to get the list of the attendees of this event
     */
    override fun getGetAttendeesWithNotesUseCase(): GetAttendeesWithNotesUseCase {
        return GetAttendeesWithNotesUseCase(
            getAttendeesRepository(),
            AttendeeTransformer()
        )
    }

    /**
     * Creates pages based on the provided schedule filter.
     *
     * If the schedule filter has no filter ID or no category IDs, returns the default pages.
     * Otherwise, it creates custom page use cases and registers the necessary filters.
     *
     * @param scheduleFilter The filter used to generate the pages. Can contain a filter ID and category IDs.
     * @return A [PagesUseCase] instance that either contains the default pages or custom pages based on the filter.
     */
    override fun createPagesUseCase(scheduleFilter: ScheduleFilter?): PagesUseCase {
        // A null scheduleFilter makes both ids null, which falls through to the default pages
        // below.
        val filterId = scheduleFilter?.filterId
        val categoryIds = scheduleFilter?.categoryIds

        return when {
            // An empty filter id gets the same default pages as a missing one, since a blank id
            // cannot be registered as a filter.
            filterId.isNullOrEmpty() -> {
                getDefaultPagesUseCase()
            }

            // A filter id without category ids also yields default pages; a custom page is only
            // made when both are present.
            categoryIds.isNullOrEmpty() -> {
                getDefaultPagesUseCase()
            }

            else -> {
                // Built once and shared by the custom schedule page and the filters registry, so
                // the page and filter screens see the same use case.
                val preFilteredSessionUseCase = createPreFilteredSessionUseCase(filterId, categoryIds)
                val customPageUseCases = createCustomPageUseCases(preFilteredSessionUseCase)
                // Registered under the given filter id; a later call with the same id registers
                // again under that id.
                registerFilters(preFilteredSessionUseCase)
                DefaultPagesUseCase(
                    DefaultPageUseCaseProvider(getConfig()) { customPageUseCases.toSet() }
                        .getConfiguredPageUseCases()
                )
            }
        }
    }

    /**
     * The registry of data extensions
     *
     * @return the registry of data extensions
     */
    override fun getDataExtensionsRegistry(): DataExtensionsRegistry {
        return this.dataExtensionsRegistry
    }

    /**
     * The use case for data authentication
     *
     * @return the use case for data authentication
     */
    override fun getAuthUseCase(): AuthUseCase {
        return this.authUseCase
    }

    /**
     * Registers the filters with this product.
     */
    override fun registerFilters() {
        registerFilters(defaultAllSessionsFilter)
        registerFilters(myAgendaSessionsFilter)
    }

    /**
     * Registers the given filter use case with this product.
     *
     * It also registers a [ScheduleFilterSemantics] for the filter.
     */
    private fun registerFilters(filtersUseCase: FiltersUseCase) {
        val registry = get(product, FiltersAppComponent::class).registry
        // The use case is registered through a lambda that returns this exact instance, not a
        // factory for a new one.
        registry.registerUseCase(filtersUseCase.filterId) { filtersUseCase }
        registry.registerSemantics(filtersUseCase.filterId, ScheduleFilterSemantics())
    }

    /**
     * Only the schedule page uses the supplied filter; the agenda page keeps the shared agenda
     * filter, matching the default pages.
     */
    private fun createCustomPageUseCases(filtersUseCase: FiltersUseCase): List<PageUseCase> = listOf(
        SchedulePageUseCase(
            tabTitle = getSemantics().getTabTitleSchedule(),
            scheduleListUseCase = DefaultScheduleListFilter(filtersUseCase),
            augmenter = get(product, SponsorshipAppComponent::class).sponsorshipAugmenter,
            grouper = ScheduleListGrouperByDay(),
        ),
        MyAgendaPageUseCase(
            tabTitle = getSemantics().getTabTitleAgenda(),
            scheduleListUseCase = MyAgendaScheduleListFilter(getActionActivePredicates().invoke(), myAgendaSessionsFilter),
            augmenter = ScheduleGapListAugmenter(getConfig(), myAgendaSessionsFilter),
            grouper = ScheduleListGrouperByDay(),
            authUseCase = getAuthUseCase(),
            config = getConfig(),
        )
    )

    /**
     * The categoryIds default of null is unused by the only caller here, which always passes a
     * non-empty list.
     */
    private fun createPreFilteredSessionUseCase(filterId: String, categoryIds: List<String>? = null): PreFilteredSessionUseCase {
        return PreFilteredSessionUseCase(
            filterId,
            DecoratedTemporalItemsUseCase(
                getAllTemporalItemsUseCase(),
                getAllExtraDataUseCase()
            ) { getActionsUseCase() },
            getAllSessionCategoriesUseCase(),
            getAllVenueCategoriesUseCase(),
            getScheduleEasyFiltersUseCase(),
            getSemantics(),
            getConfig(),
            categoryIds,
        )
    }

    /**
     * the data extension provider map
     *
     * @return the a map of custom extra data
     */
    override fun getDataExtensionProvider(): Map<String, DataExtensionUseCase> {
        return dataExtensionProviderMap
    }

    /**
     * returns the use case to find the recommendations for a given session
     *
     * @return the use case to find the recommendations for a given session
     */
    override fun getRecommendationsUseCase(): ScheduleRecommendationsUseCase? {
        return recommendationsUseCase
    }

    /**
     * Null is accepted and stored, which leaves the highlighted-sessions source with no
     * recommendations use case.
     */
    override fun setRecommendationsUseCase(recommendationsUseCase: ScheduleRecommendationsUseCase?) {
        this.recommendationsUseCase = recommendationsUseCase
    }

    /**
     * returns the use case to find the featured sessions
     *
     * @return the use case to find the featured sessions
     */
    override fun getFeaturedSessionsUseCase(): FeaturedSessionsUseCase {
        return featuredSessionsUseCase
    }

    /**
     * sets the use case to find the featured sessions
     */
    override fun setFeaturedSessionsUseCase(featuredSessionsUseCase: FeaturedSessionsUseCase) {
        this.featuredSessionsUseCase = featuredSessionsUseCase
    }

    override fun registerTemporalItemsSource(provider: () -> TemporalItemsUseCase) {
        temporalItemSources.add(provider)
    }

    override fun registerExtraDataSource(provider: () -> ExtraDataSource) {
        extraDataSources.add(provider)
    }

    /**
     * Each provider is invoked, so every call returns new use case instances in registration
     * order; with no extra registrations the list holds three.
     */
    override fun getTemporalItemsUseCases(): List<TemporalItemsUseCase> {
        return temporalItemSources.map { provider -> provider() }
    }

    /**
     * Same as temporal items: new instances per call, two by default plus any registered ones.
     */
    override fun getExtraDataSources(): List<ExtraDataSource> {
        return extraDataSources.map { provider -> provider() }
    }

    /**
     * Returns the set of action active predicates for showing actions
     *
     * @return the set of action active predicates
     */
    override fun getActionActivePredicates(): () -> Set<ActionActivePredicate> {
        return actionActivePredicates
    }

    companion object {

        const val TAG = "ScheduleAppComponent"
    }
}
