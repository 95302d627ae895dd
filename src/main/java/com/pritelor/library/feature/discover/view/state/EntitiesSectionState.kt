/*
 * Builds the state for the discover entities section. Theme colors are parsed and semantics text
 * is read once, at construction. The entity composable factory registry is fetched from
 * DiscoverScreenComponent only on first use. rememberEntitiesSectionState keeps one instance
 * across recompositions.
 */
package com.pritelor.library.feature.discover.view.state

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.pritelor.core.util.Product
import com.pritelor.core.util.get
import com.pritelor.library.feature.discover.DiscoverScreenComponent
import com.pritelor.library.feature.discover.semantics.DiscoverSemantics
import com.pritelor.library.feature.discover.util.DiscoverEntityComposableFactoryRegistry
import com.pritelor.library.feature.discover.util.parseColor
import com.pritelor.library.feature.discover.view.theme.DiscoverTheme

open class EntitiesSectionState(
    theme: DiscoverTheme,
    semantics: DiscoverSemantics
) : CommonContainerSectionState(theme) {

    /**
     * Resolved on first read rather than during construction; a subclass overriding this property
     * replaces the lookup entirely.
     */
    open val composableFactoryRegistry: DiscoverEntityComposableFactoryRegistry by lazy {
        val component = Product()[DiscoverScreenComponent::class]
        component.composableEntityFactoryRegistry
    }

    /**
     * Evaluated once per instance, so new semantics text appears only when a new instance is
     * built.
     */
    val showMoreButtonTitle = semantics.showMoreButtonTitle()

    val showMoreButtonTextColor = theme.containerShowMoreButtonTextColor.parseColor()

    val discoverEntitiesTitleTextColor = theme.discoverEntitiesTitleTextColor.parseColor()

    val discoverEntitiesSubtitleTextColor = theme.discoverEntitiesSubtitleTextColor.parseColor()

    val discoverEntitiesBackgroundColor = theme.discoverEntitiesBackgroundColor.parseColor()

    val emptyEntityImagePlaceholder = theme.entityEmptyViewImage
}

/**
 * The keys are single theme fields plus semantics, not the theme object, so a change to any other
 * theme field keeps the old state.
 */
@Composable
fun rememberEntitiesSectionState(
    theme: DiscoverTheme,
    semantics: DiscoverSemantics
) = remember(
    theme.containerShowMoreButtonTextColor,
    theme.discoverEntitiesTitleTextColor,
    theme.discoverEntitiesSubtitleTextColor,
    theme.discoverEntitiesBackgroundColor,
    theme.entityEmptyViewImage,
    theme.containerTitleTextColor,
    theme.containerSubtitleTextColor,
    theme.containerBackgroundColor,
    semantics
) {
    EntitiesSectionState(theme, semantics)
}
