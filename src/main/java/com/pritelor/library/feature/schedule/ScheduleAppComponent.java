/*
 * Lists what the schedule feature offers the rest of the app. It covers repositories for sessions,
 * venues, indexes and attendees, and use cases for filtering, search, notes, days and pages. It
 * also covers config, semantics, actions and data extensions. Other code plugs in through two
 * registration hooks for temporal-item and extra-data sources, each given as a provider function.
 * Recommendation and featured-session use cases can also be set after creation. Getter names
 * follow Java bean rules, so from Kotlin each getter reads as a property without its get prefix.
 */
package com.pritelor.library.feature.schedule;

import androidx.annotation.Nullable;

import com.pritelor.actions.api.ActionActivePredicate;
import com.pritelor.actions.integration.domain.ActionsUseCase;
import com.pritelor.core.AppComponent;
import com.pritelor.library.feature.filters.domain.ScheduleEasyFiltersUseCase;
import com.pritelor.library.feature.schedule.actions.config.ActionConfigProvider;
import com.pritelor.library.feature.schedule.api.data.model.ScheduleFilter;
import com.pritelor.library.feature.schedule.api.domain.AllTemporalItemsUseCase;
import com.pritelor.library.feature.schedule.api.domain.DataExtensionUseCase;
import com.pritelor.library.feature.schedule.api.domain.ExtraDataSource;
import com.pritelor.library.feature.schedule.api.domain.ExtraDataUseCase;
import com.pritelor.library.feature.schedule.api.domain.PageUseCase;
import com.pritelor.library.feature.schedule.api.domain.PagesUseCase;
import com.pritelor.library.feature.schedule.api.domain.ScheduleRecommendationsUseCase;
import com.pritelor.library.feature.schedule.api.domain.model.TemporalScheduleItem;
import com.pritelor.library.feature.schedule.config.ScheduleConfig;
import com.pritelor.library.feature.schedule.data.ScheduleRepository;
import com.pritelor.library.feature.schedule.dataextensions.DataExtensionsRegistry;
import com.pritelor.library.feature.schedule.domain.AllDaysUseCase;
import com.pritelor.library.feature.schedule.domain.AttendeesRepository;
import com.pritelor.library.feature.schedule.domain.AuthUseCase;
import com.pritelor.library.feature.schedule.domain.DefaultFilteredSessionsUseCase;
import com.pritelor.library.feature.schedule.domain.FeaturedSessionsUseCase;
import com.pritelor.library.feature.schedule.domain.GetAttendeesWithNotesUseCase;
import com.pritelor.library.feature.schedule.domain.GetIndexesWithNotesUseCase;
import com.pritelor.library.feature.schedule.domain.GetSearchedSessionsUseCase;
import com.pritelor.library.feature.schedule.domain.GetSessionsWithNotesUseCase;
import com.pritelor.library.feature.schedule.domain.GetVenuesWithNotesUseCase;
import com.pritelor.library.feature.schedule.domain.IndexesRepository;
import com.pritelor.library.feature.schedule.domain.TemporalItemsUseCase;
import com.pritelor.library.feature.schedule.domain.VenuesRepository;
import com.pritelor.library.feature.schedule.semantics.ScheduleSemantics;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.jvm.functions.Function0;

/**
 * The schedule's data and use cases. A Java interface: it is implemented with getters
 * ({@code override fun getConfig()}) and read as Kotlin properties ({@code appComponent.config}).
 */
public interface ScheduleAppComponent extends AppComponent {

    ScheduleRepository getScheduleRepository();

    VenuesRepository getVenuesRepository();

    IndexesRepository getIndexesRepository();

    AttendeesRepository getAttendeesRepository();

    ActionsUseCase<TemporalScheduleItem> getActionsUseCase();

    ActionConfigProvider getActionConfigProvider();

    AllTemporalItemsUseCase getAllTemporalItemsUseCase();

    ScheduleEasyFiltersUseCase getScheduleEasyFiltersUseCase();

    DefaultFilteredSessionsUseCase getFilteredSessionsUseCase();

    /**
     * The doubled Get comes from the bean prefix, so from Kotlin this reads as
     * getSessionsWithNotesUseCase.
     */
    GetSessionsWithNotesUseCase getGetSessionsWithNotesUseCase();

    GetSearchedSessionsUseCase getGetSearchedSessionsUseCase();

    AllDaysUseCase getAllDaysUseCase();

    /**
     * This returns one PagesUseCase; getDefaultPageUseCases returns a list of PageUseCase, so the
     * two are easy to confuse.
     */
    PagesUseCase getDefaultPagesUseCase();

    ExtraDataUseCase getAllExtraDataUseCase();

    ScheduleConfig getConfig();

    ScheduleSemantics getSemantics();

    List<PageUseCase> getDefaultPageUseCases();

    GetVenuesWithNotesUseCase getGetVenuesWithNotesUseCase();

    GetIndexesWithNotesUseCase getGetIndexesWithNotesUseCase();

    GetAttendeesWithNotesUseCase getGetAttendeesWithNotesUseCase();

    /**
     * Unlike getDefaultPagesUseCase, this builds a pages use case for a given filter, and the
     * filter may be null.
     */
    PagesUseCase createPagesUseCase(@Nullable ScheduleFilter scheduleFilter);

    /**
     * Stored data extensions; getDataExtensionProvider gives the use cases keyed by name.
     */
    DataExtensionsRegistry getDataExtensionsRegistry();

    AuthUseCase getAuthUseCase();

    /** Registers the schedule's filters in the filter registry. */
    void registerFilters();

    /**
     * Keyed by a string name, so each key maps to one DataExtensionUseCase.
     */
    Map<String, DataExtensionUseCase> getDataExtensionProvider();

    /**
     * May return null, so callers must handle a missing recommendations use case.
     */
    @Nullable
    ScheduleRecommendationsUseCase getRecommendationsUseCase();

    /**
     * Together with the getter this forms a Kotlin property that other code can set or clear with
     * null after creation.
     */
    void setRecommendationsUseCase(@Nullable ScheduleRecommendationsUseCase recommendationsUseCase);

    FeaturedSessionsUseCase getFeaturedSessionsUseCase();

    void setFeaturedSessionsUseCase(FeaturedSessionsUseCase featuredSessionsUseCase);

    /**
     * Takes a Function0, so the source is created by calling the provider and not at registration.
     * A Kotlin lambda can be passed directly.
     */
    void registerTemporalItemsSource(Function0<? extends TemporalItemsUseCase> provider);

    /**
     * Uses the same provider form as registerTemporalItemsSource, for extra-data sources.
     */
    void registerExtraDataSource(Function0<? extends ExtraDataSource> provider);

    List<TemporalItemsUseCase> getTemporalItemsUseCases();

    List<ExtraDataSource> getExtraDataSources();

    /**
     * Returned as a Function0, so callers get the set by invoking it, each time they need it.
     */
    Function0<Set<ActionActivePredicate>> getActionActivePredicates();
}
