/*
 * Converts a discover screen record into a Discover model holding its typed containers, sorted by
 * sortOrder. The screen-level transform hands each container record to the per-container
 * transform. That transform parses the type string and sends the record to a builder for that
 * kind. Containers whose type is not recognised come back as null and are dropped. Several
 * builders also produce a deeplink Uri from the container and screen fields. Uri.EMPTY is returned
 * when fields that link needs are missing. Missing values fall back to empty strings,
 * DEFAULT_MAX_VISIBLE_COUNT, TODAY or EVENTBASE.
 */
package com.pritelor.library.feature.discover.domain.transform

import android.net.Uri
import com.pritelor.library.feature.discover.data.model.DiscoverContainerDTO
import com.pritelor.library.feature.discover.data.model.DiscoverQuickLinkDTO
import com.pritelor.library.feature.discover.data.model.DiscoverScreenDTO
import com.pritelor.library.feature.discover.domain.SourceType
import com.pritelor.library.feature.discover.domain.TimeframeType
import com.pritelor.library.feature.discover.domain.model.Container
import com.pritelor.library.feature.discover.domain.model.Discover
import com.pritelor.library.feature.discover.domain.model.attendeejourney.AttendeeJourneyContainer
import com.pritelor.library.feature.discover.domain.model.featured.FeaturedSessionsContainer
import com.pritelor.library.feature.discover.domain.model.quicklinks.QuickLink
import com.pritelor.library.feature.discover.domain.model.quicklinks.QuickLinksContainer
import com.pritelor.library.feature.discover.domain.model.recommendations.EntitiesRecommendationsContainer
import com.pritelor.library.feature.discover.domain.model.recommendations.RecommendationsContainer
import com.pritelor.library.feature.discover.domain.model.upnext.UpNextSessionsContainer
import com.pritelor.library.feature.discover.domain.model.welcome.WelcomeContainer
import com.pritelor.library.feature.discover.view.model.container.ContainerType
import java.time.ZonedDateTime

open class DiscoverTransformer {

   /**
    * The date is passed through to Discover unchanged. Null results from the per-container
    * transform are removed before sorting. For example, container types "welcome", "foo" and
    * "up_next" give two containers.
    */
   open fun transform(value: DiscoverScreenDTO, date: ZonedDateTime): Discover {
      val id = value.id
      val name = value.name
      val startTime = value.startTime

      val containers = value.containers
         .mapNotNull { transform(it, value) }
         .sortedWith(comparator)

      return Discover(id, name, startTime, containers, date)
   }

   /**
    * A null from parseContainerType reaches the else branch and yields null. So does any
    * ContainerType value not listed here. The caller then drops that container from the screen.
    */
   open fun transform(value: DiscoverContainerDTO, discoverScreen: DiscoverScreenDTO): Container? {
      val containerType = parseContainerType(value.type)
      return when (containerType)  {
         ContainerType.ATTENDEE_JOURNEY -> toAttendeeJourneyContainer(value, containerType)
         ContainerType.WELCOME -> toWelcomeContainer(value, containerType)
         ContainerType.WELCOME_LOGGEDIN -> toWelcomeContainer(value, containerType)
         ContainerType.FEATURED_SESSIONS -> toFeaturedSessionsContainer(value, discoverScreen)
         ContainerType.RECOMMENDATIONS -> toRecommendedSessionsContainer(value, discoverScreen)
         ContainerType.RECOMMENDATIONS_ENTITY -> toRecommendedEntitiesContainer(value, discoverScreen)
         ContainerType.UP_NEXT -> toUpNextContainer(value, discoverScreen)
         ContainerType.QUICK_LINKS -> toQuickLinksContainer(value)
         else -> null
      }
   }

   /**
    * listId falls back to an empty string for the model. The deeplink, however, is built from the
    * raw listId.
    */
   private fun toAttendeeJourneyContainer(value: DiscoverContainerDTO, type: ContainerType): Container {
      val id = value.id
      val sortOrder = value.sortOrder
      val title = value.title
      val listId = value.listId ?: ""
      val maxVisible = value.maxVisibleCount ?: DEFAULT_MAX_VISIBLE_COUNT
      val deeplinkUri = buildAttendeeJourneyDeeplink(value)

      return AttendeeJourneyContainer(id, sortOrder, title, type, listId, maxVisible, deeplinkUri)
   }

   /**
    * Unlike the other links, "id" here carries the container's own id rather than the discover
    * screen id. container_type is the raw type string, for example "attendee_journey".
    */
   private fun buildAttendeeJourneyDeeplink(containerDTO: DiscoverContainerDTO): Uri {
      var uriBuilder = Uri.Builder()
         .path("/discoverv2_more")
         .appendQueryParameter("id", containerDTO.id)
         .appendQueryParameter("list_id", containerDTO.listId)
         .appendQueryParameter("container_type", containerDTO.type)
         .appendQueryParameter("container_title", Uri.encode(containerDTO.title))

      return uriBuilder.build()
   }

   /**
    * WELCOME and WELCOME_LOGGEDIN share this builder, and the passed-in type keeps them apart. A
    * missing action or image gives empty strings and zero sizes.
    */
   private fun toWelcomeContainer(value: DiscoverContainerDTO, type: ContainerType): Container {
      val id = value.id
      val sortOrder = value.sortOrder
      val title = value.title
      val subtitle = value.subtitle ?: ""
      val bgColor = value.bgColor ?: ""

      val welcomeAction = WelcomeContainer.WelcomeAction(
         text = value.action?.title ?: "",
         link = value.action?.link ?: ""
      )

      // The image sizes are divided by 3 using integer division. For example, a height of 900
      // gives 300, a height of 100 gives 33, and a null height gives 0.
      val welcomeImage = WelcomeContainer.WelcomeImage(
         url = value.image?.url ?: "",
         height = (value.image?.height ?: 0) / 3,
         width = (value.image?.width ?: 0) / 3
      )

      return WelcomeContainer(id, sortOrder, title, type, subtitle, bgColor, welcomeAction, welcomeImage)
   }

   private fun toFeaturedSessionsContainer(containerDTO: DiscoverContainerDTO, discoverScreen: DiscoverScreenDTO): Container {
      val id = containerDTO.id
      val containerType = ContainerType.FEATURED_SESSIONS
      val sortOrder = containerDTO.sortOrder
      val title = containerDTO.title
      val maxVisibleCount = containerDTO.maxVisibleCount ?: DEFAULT_MAX_VISIBLE_COUNT
      val deepLink = buildFeaturedSessionsDeeplink(containerDTO, discoverScreen.id, discoverScreen.name)

      return FeaturedSessionsContainer(id, sortOrder, title, containerType, maxVisibleCount, deepLink)
   }

   /**
    * Always produces a link, with no required fields. "id" and "discover_name" come from the
    * discover screen, not from the container.
    */
   private fun buildFeaturedSessionsDeeplink(containerDTO: DiscoverContainerDTO, discoverId: String, discoverName: String): Uri {
      val uriBuilder = Uri.Builder().path("/discoverv2_more")
         .appendQueryParameter("id", discoverId)
         .appendQueryParameter("discover_name", Uri.encode(discoverName))
         .appendQueryParameter("container_type", containerDTO.type)
         .appendQueryParameter("container_title", Uri.encode(containerDTO.title))

      return uriBuilder.build()
   }

   private fun toRecommendedSessionsContainer(value: DiscoverContainerDTO, discoverScreen: DiscoverScreenDTO): Container {
      val id = value.id
      val type = ContainerType.RECOMMENDATIONS
      val sortOrder = value.sortOrder
      val title = value.title
      val maxVisible = value.maxVisibleCount ?: DEFAULT_MAX_VISIBLE_COUNT

      // The model gets objectType defaulted to "e". The deeplink builder checks the raw
      // objectType, so a null objectType gives this container "e" but a Uri.EMPTY link.
      val objectType = value.objectType ?: "e"
      val objectSubType = value.objectSubtype
      val detailsDisplayType = value.detailsDisplayType

      val source = parseSource(value.source)
      val deeplink = buildRecommendationsDeeplink(value, discoverScreen.id, discoverScreen.name)

      return RecommendationsContainer(id, sortOrder, title, type, maxVisible, objectType, objectSubType, detailsDisplayType, source, deeplink)
   }

   /**
    * Built like the sessions recommendations container, plus layoutType, imageLayout and withImage
    * copied as they are. Its deeplink uses the /recommendations path instead of /discoverv2_more.
    */
   private fun toRecommendedEntitiesContainer(value: DiscoverContainerDTO, discoverScreen: DiscoverScreenDTO): Container {
      val id = value.id
      val type = ContainerType.RECOMMENDATIONS_ENTITY
      val sortOrder = value.sortOrder
      val title = value.title
      val maxVisible = value.maxVisibleCount ?: DEFAULT_MAX_VISIBLE_COUNT

      val objectType = value.objectType ?: "e"
      val objectSubType = value.objectSubtype
      val detailsDisplayType = value.detailsDisplayType

      val source = parseSource(value.source)
      val deeplink = buildEntityRecommendationsDeeplink(value, discoverScreen.id, discoverScreen.name)

      val layoutType = value.layoutType
      val imageLayout = value.imageLayout
      val withImage = value.withImage

      return EntitiesRecommendationsContainer(id, sortOrder, title, type, maxVisible, objectType, objectSubType, detailsDisplayType, source, deeplink, layoutType, imageLayout, withImage)
   }

   private fun buildEntityRecommendationsDeeplink(containerDTO: DiscoverContainerDTO, discoverId: String, discoverName: String): Uri {
      // Without source, object type or subtype the link is Uri.EMPTY; detailsDisplayType is not
      // required here, unlike the sessions recommendations link: without it the subtype stands in.
      if (containerDTO.source == null || containerDTO.objectType == null || containerDTO.objectSubtype == null) {
         return Uri.EMPTY
      }

      // sub_type takes the container's objectSubtype only when source is exactly "proxy"; any
      // other source sends the literal "et". The display-type parameters fall back to
      // objectSubtype when detailsDisplayType is null.
      val uriBuilder = Uri.Builder().path("/recommendations")
         .appendQueryParameter("title", containerDTO.title)
         .appendQueryParameter("detail_display_types", containerDTO.detailsDisplayType ?: containerDTO.objectSubtype)
         .appendQueryParameter("sub_type", if (containerDTO.source == "proxy") containerDTO.objectSubtype else "et")
         .appendQueryParameter("obj_types", containerDTO.objectType)
         .appendQueryParameter("id", discoverId)
         .appendQueryParameter("discover_name", Uri.encode(discoverName))
         .appendQueryParameter("container_title", Uri.encode(containerDTO.title))
         .appendQueryParameter("source", containerDTO.source)
         .appendQueryParameter("obj_types", containerDTO.objectType)
         .appendQueryParameter("details_display_type", containerDTO.detailsDisplayType ?: containerDTO.objectSubtype)

      return uriBuilder.build()
   }

   /**
    * All four of source, objectType, objectSubtype and detailsDisplayType must be present; if any
    * is null, the container gets Uri.EMPTY.
    */
   private fun buildRecommendationsDeeplink(containerDTO: DiscoverContainerDTO, discoverId: String, discoverName: String): Uri {
      if (containerDTO.source == null || containerDTO.objectType == null || containerDTO.objectSubtype == null || containerDTO.detailsDisplayType == null) {
         return Uri.EMPTY
      }

      val uriBuilder = Uri.Builder().path("/discoverv2_more")
         .appendQueryParameter("id", discoverId)
         .appendQueryParameter("discover_name", Uri.encode(discoverName))
         .appendQueryParameter("container_type", containerDTO.type)
         .appendQueryParameter("container_title", Uri.encode(containerDTO.title))
         .appendQueryParameter("source", containerDTO.source)
         .appendQueryParameter("obj_types", containerDTO.objectType)
         .appendQueryParameter("sub_type", containerDTO.objectSubtype)
         .appendQueryParameter("details_display_type", containerDTO.detailsDisplayType)

      return uriBuilder.build()
   }

   private fun toUpNextContainer(containerDTO: DiscoverContainerDTO, discoverScreen: DiscoverScreenDTO): Container {
      val id = containerDTO.id
      val containerType = ContainerType.UP_NEXT
      val sortOrder = containerDTO.sortOrder
      val title = containerDTO.title
      val maxVisibleCount = containerDTO.maxVisibleCount ?: DEFAULT_MAX_VISIBLE_COUNT
      // A null or unrecognised timeframe becomes TODAY in the model. The deeplink below, however,
      // depends on the raw value.
      val timeframe = parseTimeframe(containerDTO.timeframe)
      val deepLink = buildUpNextDeeplink(containerDTO, discoverScreen.id, discoverScreen.name)

      return UpNextSessionsContainer(id, sortOrder, title, containerType, maxVisibleCount, timeframe, deepLink)
   }

   /**
    * A null timeframe gives Uri.EMPTY. An unrecognised but non-null string is passed into the link
    * as it is.
    */
   private fun buildUpNextDeeplink(containerDTO: DiscoverContainerDTO, discoverId: String, discoverName: String): Uri {
      if (containerDTO.timeframe == null) {
         return Uri.EMPTY
      }

      val uriBuilder = Uri.Builder().path("/discoverv2_more")
         .appendQueryParameter("id", discoverId)
         .appendQueryParameter("discover_name", Uri.encode(discoverName))
         .appendQueryParameter("container_type", containerDTO.type)
         .appendQueryParameter("container_title", Uri.encode(containerDTO.title))
         .appendQueryParameter("timeframe", containerDTO.timeframe)

      return uriBuilder.build()
   }

   private fun toQuickLinksContainer(value: DiscoverContainerDTO): Container {
      val id = value.id
      val sortOrder = value.sortOrder
      val title = value.title
      val darkOverlay = value.darkOverlay
      val quickLinks = parseQuickLinks(value.quickLinks)

      return QuickLinksContainer(id, sortOrder, title, ContainerType.QUICK_LINKS, darkOverlay, quickLinks)
   }

   /**
    * A null list gives an empty list, so QuickLinksContainer always receives a list.
    */
   private fun parseQuickLinks(quickLinks: List<DiscoverQuickLinkDTO>?): List<QuickLink> {
      return quickLinks?.map { quickLinkDTO ->
         QuickLink(quickLinkDTO.link, quickLinkDTO.label, quickLinkDTO.imageUrl)
      } ?: emptyList()
   }

   /**
    * Matching is exact and case-sensitive, so "Welcome" or "up-next" returns null and the
    * container is dropped. Overriding this function changes which containers survive the screen
    * transform.
    */
   open fun parseContainerType(type: String): ContainerType? {
      return when (type) {
         "recommendations" -> ContainerType.RECOMMENDATIONS
         "up_next" -> ContainerType.UP_NEXT
         "recommendations_entity" -> ContainerType.RECOMMENDATIONS_ENTITY
         "quick_links" -> ContainerType.QUICK_LINKS
         "attendee_journey" -> ContainerType.ATTENDEE_JOURNEY
         "welcome" -> ContainerType.WELCOME
         "welcome_loggedin" -> ContainerType.WELCOME_LOGGEDIN
         "featured_sessions" -> ContainerType.FEATURED_SESSIONS
         else -> null
      }
   }

   /**
    * Only "tomorrow" yields TOMORROW; null and every other string give TODAY.
    */
   open fun parseTimeframe(type: String?): TimeframeType {
      return when (type) {
         "today" -> TimeframeType.TODAY
         "tomorrow" -> TimeframeType.TOMORROW
         else -> TimeframeType.TODAY
      }
   }

   /**
    * Only "proxy" yields PROXY; null and every other string give EVENTBASE.
    */
   open fun parseSource(type: String?): SourceType {
      return when (type) {
         "proxy" -> SourceType.PROXY
         "eventbase" -> SourceType.EVENTBASE
         else -> SourceType.EVENTBASE
      }
   }

   /**
    * The sort is stable, so containers with equal sortOrder keep the order of the screen's
    * container list.
    */
   private val comparator: Comparator<Container>
      get() = compareBy { it.sortOrder }

   companion object {
      /**
       * Used when maxVisibleCount is null in the attendee journey, featured sessions, both
       * recommendations and up next builders. Welcome and quick links containers do not carry this
       * count.
       */
      const val DEFAULT_MAX_VISIBLE_COUNT = 3
   }
}
