/*
 * Screen view for the details screen. Its name equals the default sideMenuPlayerNavigationPath,
 * and its title falls back to nav.title.
 */
package com.pritelor.mediastream.feature.analytics

import com.pritelor.analytics2.domain.ScreenView
import com.selbero.azimov.pojo.Nav

class MediaStreamDetailsScreenView(
    nav: Nav,
    screenTitle: String?,
) : ScreenView {
    override val name: String = "/mediastream_details"
    override val path: String = nav.urlString(false)
    override val title: String = screenTitle ?: nav.title
    override val traits: Map<String, Any> = emptyMap()
}
