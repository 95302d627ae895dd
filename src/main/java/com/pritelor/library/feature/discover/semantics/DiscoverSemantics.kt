package com.pritelor.library.feature.discover.semantics

/**
 * The Discover screens' texts (settings can replace each one).
 */
interface DiscoverSemantics {
    /** Read out for the close button of a Discover More screen. */
    fun closeAccessibilityButton(): String

    /** The title of a section's button that opens the rest of its items. */
    fun showMoreButtonTitle(): String
}
