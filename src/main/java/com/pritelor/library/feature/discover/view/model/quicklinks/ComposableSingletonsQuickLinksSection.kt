/*
 * Each of the two composable lambdas renders one QuickLinkItem from the same fixed sample
 * QuickLink; the only difference between them is whether the dark overlay flag is true or false.
 * Both read the overlay color, the font color and the height dimension from resources while
 * composing, so they can only run inside a composition that has access to those resources. The
 * width is three times the height dimension, so a 40dp height gives a 120dp-wide item. Both click
 * callbacks are passed as empty lambdas, so tapping the item does nothing.
 */
package com.pritelor.library.feature.discover.view.model.quicklinks

import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource

import com.pritelor.library.feature.discover.domain.model.quicklinks.QuickLink
import com.pritelor.library.feature.schedule.R

/**
 * The lambdas are vals on an object, so each is created once and reused; being internal, they
 * cannot be reached from outside the module.
 */
object ComposableSingletonsQuickLinksSection {

    // Preview content: quick link item with the dark overlay enabled
    internal val quickLinkWithDarkOverlay: @Composable () -> Unit = {
        val quickLink = QuickLink("deeplink", "Quick link", "https://images.pexels.com/photos/255379/pexels-photo-255379.jpeg")
        val darkOverlay = true
        val darkMuteOverlayColor = colorResource(R.color.discover_quick_links_dark_overlay_color)
        val quickLinkFontColor = colorResource(R.color.discover_quick_links_font_color)
        val genericModifier = Modifier
            .height(dimensionResource(R.dimen.discover_quick_links_height))
            .width(dimensionResource(R.dimen.discover_quick_links_height) * 3)
        QuickLinkItem(genericModifier, quickLink, darkOverlay, darkMuteOverlayColor, quickLinkFontColor, {}, {})
    }

    // Preview content: quick link item without the dark overlay
    internal val quickLinkWithoutDarkOverlay: @Composable () -> Unit = {
        val quickLink = QuickLink("deeplink", "Quick link", "https://images.pexels.com/photos/255379/pexels-photo-255379.jpeg")
        val darkOverlay = false
        val darkMuteOverlayColor = colorResource(R.color.discover_quick_links_dark_overlay_color)
        val quickLinkFontColor = colorResource(R.color.discover_quick_links_font_color)
        val genericModifier = Modifier
            .height(dimensionResource(R.dimen.discover_quick_links_height))
            .width(dimensionResource(R.dimen.discover_quick_links_height) * 3)
        QuickLinkItem(genericModifier, quickLink, darkOverlay, darkMuteOverlayColor, quickLinkFontColor, {}, {})
    }
}
