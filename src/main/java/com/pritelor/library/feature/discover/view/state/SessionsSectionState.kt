/*
 * Gathers what the sessions section draws with: parsed theme colors, the show-more title, a
 * schedule date formatter, action handling and a composable factory registry. The formatter and
 * the action registry are looked up through Product() during construction, and the factory
 * registry only on first read. rememberSessionsSectionState keeps one instance for each set of
 * keyed theme values and semantics.
 */
package com.pritelor.library.feature.discover.view.state

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.pritelor.actions.ActionComponent
import com.pritelor.actions.api.ActionRegistry
import com.pritelor.actions.integration.view.ActionViewRecycler
import com.pritelor.core.util.Product
import com.pritelor.core.util.get
import com.pritelor.library.feature.discover.DiscoverScreenComponent
import com.pritelor.library.feature.discover.semantics.DiscoverSemantics
import com.pritelor.library.feature.discover.util.DiscoverComposableFactoryRegistry
import com.pritelor.library.feature.discover.util.parseColor
import com.pritelor.library.feature.discover.view.theme.DiscoverTheme
import com.pritelor.library.feature.schedule.view.widget.list.ScheduleDateFormatter

open class SessionsSectionState(
    theme: DiscoverTheme,
    semantics: DiscoverSemantics
) : CommonContainerSectionState(theme) {

    /**
     * Resolved eagerly, so every construction performs the DiscoverScreenComponent lookup even if
     * the formatter is never read.
     */
    open val scheduleDateFormatter: ScheduleDateFormatter = Product()[DiscoverScreenComponent::class].scheduleDateFormatter

    open val composableFactoryRegistry: DiscoverComposableFactoryRegistry by lazy {
        val component = Product()[DiscoverScreenComponent::class]
        component.composableFactoryRegistry
    }

    /**
     * Declared before actionViewRecycler, so it is already initialized when the recycler is built
     * from it; moving it below would hand the recycler an uninitialized value.
     */
    val actionRegistry: ActionRegistry = Product()[ActionComponent::class].registry

    /**
     * Open, so a subclass can supply its own recycler in place of this one.
     */
    open val actionViewRecycler: ActionViewRecycler = ActionViewRecycler(actionRegistry)

    val showMoreButtonTitle = semantics.showMoreButtonTitle()

    val showMoreButtonTextColor = theme.containerShowMoreButtonTextColor.parseColor()

    val sessionsDividerColor = theme.sessionDividerColor.parseColor()
}

/**
 * Keys cover the values read in the class: sessionDividerColor, containerShowMoreButtonTextColor
 * and semantics are present, so only key changes force a rebuild.
 */
@Composable
fun rememberSessionsSectionState(
    theme: DiscoverTheme,
    semantics: DiscoverSemantics
) = remember(
    theme.containerCloseButtonTintColor,
    theme.sessionDividerColor,
    theme.containerShowMoreButtonTextColor,
    theme.containerTitleTextColor,
    theme.containerSubtitleTextColor,
    theme.containerBackgroundColor,
    semantics
) {
    SessionsSectionState(theme, semantics)
}
