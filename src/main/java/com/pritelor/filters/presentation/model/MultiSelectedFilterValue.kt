package com.pritelor.filters.presentation.model

/**
 * The value of a category with several choices: the ids of the selected child categories.
 */
data class MultiSelectedFilterValue(
    val ids: Set<String> = emptySet(),
)
