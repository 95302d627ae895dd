/*
 * Screen view for the venues screen. Its name equals the default action and details-section
 * navigation paths, and its title falls back to nav.title.
 */
package com.pritelor.mediastream.feature.analytics

import com.pritelor.analytics2.domain.ScreenView
import com.selbero.azimov.pojo.Nav

class MediaStreamVenuesScreenView(
    nav: Nav,
    screenTitle: String?,
) : ScreenView {
    override val name: String = "/mediastream"
    override val path: String = nav.urlString(false)
    override val title: String = screenTitle ?: nav.title
    override val traits: Map<String, Any> = emptyMap()
}
