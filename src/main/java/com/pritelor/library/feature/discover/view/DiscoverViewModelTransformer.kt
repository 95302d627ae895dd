/*
 * Maps domain Discover containers to the UI states that Container draws. The welcome mapping
 * copies its fields and keeps image and action only when they have a URL or a text. The entity
 * mapping takes the rows already built and cuts them to the container's maxVisibleCount; with no
 * entities the state is Empty, which the screen hides. layoutType and imageLayout are upper-cased
 * with Locale.ROOT and matched to enum names, falling back to COMPACT and SQUARE on null, and a
 * string matching no name makes valueOf throw IllegalArgumentException.
 * scheduleViewModelTransformer is a public property that neither shown method calls.
 */
package com.pritelor.library.feature.discover.view

import com.pritelor.core.user.User
import com.pritelor.library.feature.discover.domain.model.recommendations.EntitiesRecommendationsContainer
import com.pritelor.library.feature.discover.domain.model.welcome.WelcomeContainer
import com.pritelor.library.feature.discover.view.common.LayoutType
import com.pritelor.library.feature.discover.view.model.container.ContainerUiState
import com.pritelor.library.feature.discover.view.model.container.ContainerViewState
import com.pritelor.library.feature.discover.view.model.entities.EntitiesUiState
import com.pritelor.library.feature.discover.view.model.welcome.WelcomeAction
import com.pritelor.library.feature.discover.view.model.welcome.WelcomeImage
import com.pritelor.library.feature.discover.view.model.welcome.WelcomeUiState
import com.pritelor.library.feature.discover.view.sections.entity.ImageLayout
import com.pritelor.library.feature.schedule.view.ScheduleViewModelTransformer
import com.pritelor.library.feature.schedule.view.model.EntityViewModel
import com.selbero.azimov.Controller
import com.selbero.azimov.util.ViewUtil
import java.util.Locale

/**
 * Turns Discover containers into their UI states; session and entity rows go through the
 * schedule's transformer.
 */
open class DiscoverViewModelTransformer(val scheduleViewModelTransformer: ScheduleViewModelTransformer) {

    /**
     * The welcome container as shown; the view model decides whether it is shown (Data/Empty).
     * [user] is the signed-in attendee, if any.
     */
    open fun transformWelcome(user: User?, rawData: WelcomeContainer): ContainerUiState? =
        WelcomeUiState(
            id = rawData.id,
            title = rawData.title,
            type = rawData.type,
            sortOrder = rawData.sortOrder,
            subtitle = rawData.subtitle,
            bgColor = rawData.bgColor,
            image = rawData.image.takeIf { it.url.isNotEmpty() }?.let { WelcomeImage(it.url, it.height, it.width) },
            action = rawData.action.takeIf { it.text.isNotEmpty() }?.let { WelcomeAction(it.text, it.link) }
        )

    /** An entity container with the entities read for it. */
    open fun transformEntityRecommendations(
        container: EntitiesRecommendationsContainer,
        entities: List<EntityViewModel>
    ): EntitiesUiState =
        EntitiesUiState(
            id = container.id,
            title = container.title,
            type = container.type,
            sortOrder = container.sortOrder,
            currentState = if (entities.isEmpty()) ContainerViewState.Empty else ContainerViewState.Data,
            entities = entities.take(container.maxVisibleCount),
            deeplink = container.deeplink,
            layoutType = container.layoutType?.let { LayoutType.valueOf(it.uppercase(Locale.ROOT)) } ?: LayoutType.COMPACT,
            imageLayout = container.imageLayout?.let { ImageLayout.valueOf(it.uppercase(Locale.ROOT)) } ?: ImageLayout.SQUARE,
            withImage = container.withImage ?: false,
            placeHolderDrawable = ViewUtil.getPlaceholderDrawable(Controller.getContext(), placeholderType(container.subType))
        )

    /**
     * Maps an entity subType to a placeholder kind. "et_exhibitor" and "et_demo" share EXHIBITOR,
     * "et_speaker" gives SPEAKER and "et_sponsor" gives INDEX, while null or any other value falls
     * back to GENERIC. Being protected and open, a subclass can override it.
     */
    protected open fun placeholderType(subType: String?): ViewUtil.PLACEHOLDER_TYPE =
        when (subType) {
            "et_exhibitor", "et_demo" -> ViewUtil.PLACEHOLDER_TYPE.EXHIBITOR
            "et_speaker" -> ViewUtil.PLACEHOLDER_TYPE.SPEAKER
            "et_sponsor" -> ViewUtil.PLACEHOLDER_TYPE.INDEX
            else -> ViewUtil.PLACEHOLDER_TYPE.GENERIC
        }
}
