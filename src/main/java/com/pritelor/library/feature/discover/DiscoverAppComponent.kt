/*
 * Declares the contract for the app-level discover dependencies: configuration, semantics,
 * repositories, extra-data sources and the use cases that feed discover screens. The screen
 * components resolve this interface from a product through getAppComponent and read its members
 * when they build view models. Both attendee-journey read members share one type. The two discover
 * screens pick different ones, so swapping them changes which activities a screen loads.
 */
package com.pritelor.library.feature.discover

import com.pritelor.core.AppComponent
import com.pritelor.library.feature.discover.config.DiscoverConfig
import com.pritelor.library.feature.discover.data.DiscoverRepository
import com.pritelor.library.feature.discover.data.repository.attendeejourney.AttendeeJourneyRepository
import com.pritelor.library.feature.discover.domain.GetDiscoverAuthUseCase
import com.pritelor.library.feature.discover.domain.GetDiscoverFeaturedSessionsUseCase
import com.pritelor.library.feature.discover.domain.GetDiscoverRecommendationUseCase
import com.pritelor.library.feature.discover.domain.GetDiscoverUpNextSessionsUseCase
import com.pritelor.library.feature.discover.domain.GetDiscoverUseCase
import com.pritelor.library.feature.discover.domain.usecase.attendeejourney.GetAttendeeJourneyActivitiesUseCase
import com.pritelor.library.feature.discover.domain.usecase.attendeejourney.UpdateAttendeeJourneyActivityStatusUseCase
import com.pritelor.library.feature.discover.semantics.DiscoverSemantics
import com.pritelor.library.feature.discover.semantics.attendeejourney.AttendeeJourneySemantics
import com.pritelor.library.feature.schedule.api.domain.DataExtensionUseCase
import com.pritelor.library.feature.schedule.api.domain.ExtraDataSource
import com.pritelor.library.feature.schedule.api.domain.ExtraDataUseCase

interface DiscoverAppComponent : AppComponent {
  val config: DiscoverConfig
  val semantics: DiscoverSemantics
  val discoverRepository: DiscoverRepository
  val attendeeJourneySemantics: AttendeeJourneySemantics
  val getDiscoverUseCase: GetDiscoverUseCase
  val getDiscoverFeaturedSessionsUseCase: GetDiscoverFeaturedSessionsUseCase
  val getDiscoverRecommendationsUseCase: GetDiscoverRecommendationUseCase

  val getDiscoverUpNextSessionsUseCase: GetDiscoverUpNextSessionsUseCase
  val getDiscoverAuthUseCase: GetDiscoverAuthUseCase
  /**
   * Extension use cases are looked up by a string key. Duplicate keys are impossible, because a
   * Map holds one use case per key.
   */
  val dataExtensionProvider: Map<String, DataExtensionUseCase>
  val commonExtraDataSources: List<ExtraDataSource>
  val commonExtraDataUseCase: ExtraDataUseCase
  /**
   * Featured sessions and recommendations each get their own source list and ExtraDataUseCase,
   * kept apart from the common pair.
   */
  val featuredSessionExtraDataSources: List<ExtraDataSource>
  val featuredSessionExtraDataUseCase: ExtraDataUseCase
  val recommendationExtraDataSources: List<ExtraDataSource>
  val recommendationExtraDataUseCase: ExtraDataUseCase
  /**
   * Takes a factory rather than an instance, so the source is built by whoever calls the lambda,
   * not at registration time.
   */
  fun registerExtraDataSource(provider: () -> ExtraDataSource)
  /**
   * DiscoverScreenComponent passes this one to DiscoverViewModel.
   */
  val getAttendeeJourneyActivitiesUseCase: GetAttendeeJourneyActivitiesUseCase
  val updateAttendeeJourneyActivityStatusUseCase: UpdateAttendeeJourneyActivityStatusUseCase
  /**
   * DiscoverMoreScreenComponent passes this one to DiscoverMoreViewModel instead of
   * getAttendeeJourneyActivitiesUseCase.
   */
  val getAllAttendeeJourneyActivitiesUseCase: GetAttendeeJourneyActivitiesUseCase

  /**
   * Exposed so a screen can assemble its own update use case instead of using
   * updateAttendeeJourneyActivityStatusUseCase, as DiscoverMoreScreenComponent does.
   */
  val attendeeJourneyRepository: AttendeeJourneyRepository
}
