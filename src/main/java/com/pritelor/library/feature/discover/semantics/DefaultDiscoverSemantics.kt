package com.pritelor.library.feature.discover.semantics

import com.galnevel.cestech.R
import com.selbero.azimov.Settings

/**
 * Each text is looked up in the settings under its SEMANTICS_ key on every call, else the
 * resource of the same name.
 */
open class DefaultDiscoverSemantics : DiscoverSemantics {

    override fun closeAccessibilityButton(): String = Settings.requireString("SEMANTICS_discover_close_accessibility_button", R.string.SEMANTICS_discover_close_accessibility_button)

    override fun showMoreButtonTitle(): String = Settings.requireString("SEMANTICS_discover_show_more_button_title", R.string.SEMANTICS_discover_show_more_button_title)
}
