/*
 * Holds the text for the entity list's empty and error states and for the filters screen, each
 * defaulting to an empty string until supplied.
 */
package com.pritelor.entitylist.feature.entitylist.theme

data class EntityListSemanticsState(
    // List empty and error states
    val emptyEntityListTitle: String = "",
    val emptyEntityListSubtitle: String = "",
    val errorEntityListTitle: String = "",

    // Filters
    val entityFiltersButtonText: String = "",
    val entityFiltersClearButtonText: String = "",
    val entityFiltersNoResultsButtonText: String = "",
    val entityFiltersScreenTitle: String = "",
    val entityFiltersBackButtonDescription: String = ""
)
