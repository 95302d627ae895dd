/*
 * Defines the contract for every user-visible text on the entity list and filter screens, so the
 * screen state can draw its strings from any source.
 */
package com.pritelor.entitylist.feature.entitylist.semantics

interface EntityListSemantics {
    fun emptyEntityListTitle(): String
    fun emptyEntityListSubtitle(): String
    fun errorEntityListTitle(): String

    fun entityFiltersButtonText(): String
    fun entityFiltersClearText(): String
    fun entityFiltersNoResultsText(): String
    /**
     * This is the only method that takes an argument, because the label depends on the current
     * result count.
     */
    fun entityFiltersShowResultsText(results: Int): String
    fun entityFiltersScreenTitle(): String
    fun entityFiltersBackButtonDescription(): String

}
